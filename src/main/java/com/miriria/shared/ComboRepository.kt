package com.miriria.shared

import kotlin.time.Clock
import kotlinx.coroutines.flow.Flow

/**
 * Wrapper around the [ComboDao] that owns combo write operations. Every write
 * first goes through the [BusinessWriteGuard].
 */
class ComboRepository(
    private val database: PosDatabase,
    private val writeGuard: BusinessWriteGuard = AllowAllBusinessWriteGuard,
    private val sensitiveGateway: SensitiveActionGateway = AllowAllSensitiveActionGateway,
    private val operationLogger: OwnerOperationLogger = NoOpOwnerOperationLogger,
) {
    private val dao = database.comboDao()

    fun observeCombos(): Flow<List<ComboDefEntity>> = dao.observeCombos()

    suspend fun getCombo(id: Long) = dao.getComboDef(id)

    suspend fun getItems(comboId: Long) = dao.getComboItems(comboId)

    /**
     * Creates a combo with its [items]. Throws [IllegalArgumentException] if the
     * combo could not be saved.
     */
    suspend fun createCombo(name: String, items: List<ComboItemInput>): Long {
        writeGuard.requireWriteAccess()
        // Both timestamps share one instant.
        val now = Clock.System.now().toEpochMilliseconds()
        val combo = ComboDefEntity(
            name = name.trim(),
            createdAt = now,
            updatedAt = now,
        )
        val comboId = dao.insertComboWithItems(combo, items)
        // A non-positive id means the insert did not save.
        require(comboId > 0L) { "保存组合失败，请重试。" }
        return comboId
    }

    /**
     * Updates name and items for an existing combo.
     */
    suspend fun updateCombo(id: Long, name: String, items: List<ComboItemInput>) {
        writeGuard.requireWriteAccess()
        val now = Clock.System.now().toEpochMilliseconds()
        val updated = dao.updateComboDef(id = id, name = name.trim(), now = now)
        // The name update must hit exactly one row before items are replaced, so items are never
        // written for a missing combo.
        check(updated == 1) { "该组合不存在，无法修改。" }
        dao.replaceComboItems(id, items)
    }

    /**
     * Deletes a combo together with its items after owner authorization, and
     * records the operation. Does nothing if the combo does not exist.
     */
    suspend fun deleteCombo(id: Long) {
        writeGuard.requireWriteAccess()
        // The name is read before deleting because the row is gone afterwards and the log summary
        // still needs it; a missing combo returns here before any authorization prompt.
        val combo = dao.getComboDef(id) ?: return
        val authorization = sensitiveGateway.authorize(SensitiveOperation.DELETE_COMBO).requireEvidence()
        // The log is recorded only when exactly one row was deleted, so a check failure leaves no
        // log entry. Its request id looks like "DELETE-COMBO:42:<epoch millis>".
        val deleted = dao.deleteComboWithItems(id)
        check(deleted == 1) { "该组合不存在，无法删除。" }
        operationLogger.record(
            OwnerOperationRecord(
                operation = SensitiveOperation.DELETE_COMBO,
                result = "SUCCESS",
                targetType = "COMBO",
                targetId = id.toString(),
                targetSummary = combo.name,
                verifiedByPin = authorization.verifiedByPin,
                businessKey = "DELETE-COMBO:$id:${Clock.System.now().toEpochMilliseconds()}",
            ),
        )
    }
}
