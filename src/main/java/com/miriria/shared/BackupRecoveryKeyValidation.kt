/*
 * Retries validation of backup bytes with a typed recovery key and writes the outcome into Compose
 * state owned by the caller.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.validateWithRecoveryKey(
    manager: BackupManager,
    bytes: ByteArray,
    key: String,
    recoveryBusy: MutableState<Boolean>, recoveryDialogVisible: MutableState<Boolean>, pendingRecoveryBytes: MutableState<ByteArray?>,
    recoveryKeyDraft: MutableState<String>, validated: MutableState<ValidatedBackup?>, message: MutableState<String?>, recoveryKeyError: MutableState<String?>
) {
    // Success clears busy, closes the dialog, drops the pending bytes and draft, then publishes
    // the backup; failure clears busy and sets recoveryKeyError, leaving the dialog and bytes in
    // place for another try.
    runCatching { manager.validatePortableBackupWithRecoveryKey(bytes, key) }
        .onSuccess { backup ->
            recoveryBusy.value = false; recoveryDialogVisible.value = false; pendingRecoveryBytes.value = null; recoveryKeyDraft.value = ""
            validated.value = backup; message.value = "备份校验通过（已使用官方恢复密钥），请核对摘要后决定是否恢复。"
        }
        .onFailure { e -> recoveryBusy.value = false; recoveryKeyError.value = backupErrorMessage(e, "恢复密钥不正确，请重新输入或联系技术支持。") }
}
