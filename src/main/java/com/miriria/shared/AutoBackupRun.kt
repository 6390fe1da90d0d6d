/*
 * Runs one immediate backup through the scheduler and writes the outcome into Compose state. Busy
 * is cleared either way; success also stores the returned status and copies its directory path
 * into the draft, while failure sets only a message.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

internal suspend fun runAutoBackup(
    scheduler: AutoBackupScheduler,
    autoBusy: MutableState<Boolean>,
    autoStatus: MutableState<AutoBackupStatus>,
    autoDirDraft: MutableState<String>,
    autoMessage: MutableState<String?>
) {
    runCatching { scheduler.backupNow() }
        .onSuccess { status ->
            autoBusy.value = false
            autoStatus.value = status
            autoDirDraft.value = status.dirPath
            autoMessage.value = "自动备份已完成。"
        }
        .onFailure { throwable ->
            autoBusy.value = false
            autoMessage.value = "自动备份失败：${throwable.message ?: "未知错误"}"
        }
}
