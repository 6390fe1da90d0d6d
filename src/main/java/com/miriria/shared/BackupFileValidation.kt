/*
 * Checks a picked backup file with BackupManager and reports only through callbacks: success
 * clears busy and publishes the result, a missing recovery key hands the bytes onward, and other
 * errors go to fail.
 */
package com.miriria.shared

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.validateChosenBackup(
    manager: BackupManager,
    result: BackupFileResult,
    setBusy: (Boolean) -> Unit,
    setValidated: (ValidatedBackup) -> Unit,
    setMessage: (String) -> Unit,
    onRecoveryKeyRequired: (ByteArray) -> Unit,
    fail: (String) -> Unit
) {
    runCatching {
        // A result that is not Opened throws here and so reaches fail.
        val bytes = (result as BackupFileResult.Opened).bytes
        manager.validatePortableBackup(bytes)
    }.onSuccess { backup -> setBusy(false); setValidated(backup); setMessage("备份校验通过，请核对摘要后决定是否恢复。") }
        .onFailure { e ->
            if (e is BackupRecoveryKeyRequiredException) onRecoveryKeyRequired((result as BackupFileResult.Opened).bytes)
            else fail(backupErrorMessage(e, "备份校验失败，当前数据未被修改。"))
        }
}
