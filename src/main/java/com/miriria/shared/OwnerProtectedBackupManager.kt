/*
 * Wraps a BackupManager so that creating and validating backups go straight to the delegate, while
 * preparing a restore first needs gateway authorization and writes audit records around the
 * delegate call. A REQUESTED record is written before preparation. Then either a FAILURE record is
 * written before the error is rethrown, or a SUCCESS record is written before the prepared result
 * is returned. All three records share one business key prefix and are told apart by a suffix.
 */
package com.miriria.shared

import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock

class OwnerProtectedBackupManager(
    private val delegate: BackupManager,
    private val gateway: SensitiveActionGateway,
    private val logger: OwnerOperationLogger,
) : BackupManager {
    override suspend fun createPortableBackup(): PortableBackup = delegate.createPortableBackup()

    override suspend fun validatePortableBackup(
        bytes: ByteArray,
    ): ValidatedBackup = delegate.validatePortableBackup(bytes)

    override suspend fun validatePortableBackupWithRecoveryKey(
        bytes: ByteArray,
        recoveryKey: String,
    ): ValidatedBackup = delegate.validatePortableBackupWithRecoveryKey(bytes, recoveryKey)

    override suspend fun preparePendingRestore(
        backup: ValidatedBackup,
    ): RestorePreparedInfo {
        val op = SensitiveOperation.RESTORE_DATA
        // Authorization runs before anything is logged or prepared, and its PIN flag is copied
        // into every record written below.
        val evidence = gateway.authorize(op).requireEvidence()
        // Adding the current time gives repeated restores of the same backup distinct keys.
        val key = "RESTORE:${backup.manifest.createdAt}:${Clock.System.now().toEpochMilliseconds()}"
        logger.record(
            OwnerOperationRecord(
                operation = op,
                result = "REQUESTED",
                targetType = "BACKUP",
                targetId = backup.manifest.createdAt.toString(),
                targetSummary = "${backup.manifest.shopName} · Schema ${backup.manifest.databaseSchemaVersion}",
                verifiedByPin = evidence.verifiedByPin,
                businessKey = "$key:REQUEST",
            ),
        )
        // Any Throwable, cancellation included, is recorded as PREPARE_FAILED and then rethrown
        // unchanged.
        val prepared = try {
            delegate.preparePendingRestore(backup)
        } catch (failure: Throwable) {
            logger.record(
                OwnerOperationRecord(
                    operation = op,
                    result = "FAILURE",
                    targetType = "BACKUP",
                    targetId = backup.manifest.createdAt.toString(),
                    targetSummary = "恢复准备失败",
                    verifiedByPin = evidence.verifiedByPin,
                    failureCode = "PREPARE_FAILED",
                    businessKey = "$key:FAILED",
                ),
            )
            throw failure
        }
        // The restore is already staged at this point, so a failure to write the success record is
        // ignored and the result is still returned; only cancellation is let through.
        try {
            logger.record(
                OwnerOperationRecord(
                    operation = op,
                    result = "SUCCESS",
                    targetType = "BACKUP",
                    targetId = backup.manifest.createdAt.toString(),
                    targetSummary = "恢复任务已安全暂存",
                    verifiedByPin = evidence.verifiedByPin,
                    businessKey = "$key:PREPARED",
                ),
            )
        } catch (logFailure: Exception) {
            if (logFailure is CancellationException) throw logFailure
        }
        return prepared
    }
}
