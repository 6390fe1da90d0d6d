/*
 * Writes a LOCKED audit record under the PIN-change operation, keyed with the lock time in epoch
 * milliseconds.
 */
package com.miriria.shared

import kotlin.time.Clock

internal suspend fun recordOwnerManualLock(
    operationLogger: OwnerOperationLogger,
) {
    OwnerOperationRecord(
        operation = SensitiveOperation.CHANGE_OWNER_PIN,
        result = "LOCKED",
        reason = "手动锁定老板操作",
        businessKey = "OWNER-MANUAL-LOCK:${Clock.System.now().toEpochMilliseconds()}",
    ).let { operationLogger.record(it) }
}
