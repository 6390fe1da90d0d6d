/*
 * Turns each owner operation record into one row in the database's owner-operation log table. Each
 * row is stamped with the fixed platform and app version and with the operator who is current when
 * record runs. Free-text fields are cut to fixed lengths before insert, and the operation enum is
 * stored by its name.
 */
package com.miriria.shared

class RoomOwnerOperationLogger(
    database: PosDatabase,
    private val platform: String,
    private val appVersion: String,
    private val currentOperatorState: CurrentOperatorState
) : OwnerOperationLogger {
    private val dao = database.ownerOperationLogDao()

    override suspend fun record(record: OwnerOperationRecord) {
        // The operator is read here, at insert time, not when the record was built, so the row
        // names whoever is current now.
        val operator = currentOperatorState.current.value
        dao.insert(
            OwnerOperationLogEntity(
                operatedAt = record.operatedAt,
                operationType = record.operation.name,
                result = record.result,
                targetType = record.targetType.take(40),
                targetId = record.targetId.take(80),
                targetSummary = record.targetSummary.take(200),
                amountFen = record.amountFen,
                reason = record.reason.take(200),
                noteSummary = record.noteSummary.take(200),
                platform = platform,
                appVersion = appVersion,
                verifiedByPin = record.verifiedByPin,
                usedRecoveryCode = record.usedRecoveryCode,
                operatorId = operator.id.take(40),
                operatorName = operator.name.take(80),
                failureCode = record.failureCode.take(80),
                businessKey = record.businessKey.take(160)
            )
        )
    }
}
