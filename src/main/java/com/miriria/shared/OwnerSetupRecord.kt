/*
 * Writes a SUCCESS audit record under the PIN-change operation, with the reason text chosen by the
 * dialog mode.
 */
package com.miriria.shared

import kotlin.time.Clock

/**
 * usedRecoveryCode is true only for RECOVER.
 */
internal suspend fun recordOwnerPinSetup(logger: OwnerOperationLogger, mode: OwnerDialogMode) {
    logger.record(
        OwnerOperationRecord(
            operation = SensitiveOperation.CHANGE_OWNER_PIN,
            result = "SUCCESS",
            reason = when (mode) {
                OwnerDialogMode.SETUP -> "首次设置老板密钥"
                OwnerDialogMode.CHANGE -> "修改老板密钥"
                OwnerDialogMode.RECOVER -> "使用恢复码重置老板密钥"
            },
            usedRecoveryCode = mode == OwnerDialogMode.RECOVER,
            businessKey = "OWNER-PIN:${mode.name}:${Clock.System.now().toEpochMilliseconds()}",
        )
    )
}
