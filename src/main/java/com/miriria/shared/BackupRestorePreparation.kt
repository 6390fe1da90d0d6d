/*
 * Stages a validated backup for restore through BackupManager and writes the outcome into Compose
 * state owned by the caller.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.prepareBackupRestore(
    manager: BackupManager,
    selected: ValidatedBackup,
    busy: MutableState<Boolean>, message: MutableState<String?>, validated: MutableState<ValidatedBackup?>,
    fail: (String) -> Unit
) {
    // On success the message names the safety backup and its location, and validated is cleared; a
    // cancelled owner authorization clears busy without calling fail, while other errors go to
    // fail.
    runCatching { manager.preparePendingRestore(selected) }
        .onSuccess { info ->
            busy.value = false; message.value = "恢复已安全暂存。请完全关闭并重新打开软件。恢复前安全备份：${info.safetyBackupName}\n${info.safetyBackupLocation}"; validated.value = null
        }
        .onFailure { e ->
            if (e is OwnerAuthorizationCancelledException) { busy.value = false; message.value = "已取消老板验证，未执行数据恢复。" }
            else fail(backupErrorMessage(e, "准备恢复失败，当前数据未被修改。"))
        }
}
