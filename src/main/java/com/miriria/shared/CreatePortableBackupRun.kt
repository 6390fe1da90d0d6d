/*
 * Builds a portable backup through the manager and asks the picker to save the bytes under the
 * suggested name, then reacts to the result callback. A successful save clears busy and records
 * the saved info, manifest time and a message. Creation errors caught by runCatching, failed saves
 * and unknown results all go to showFailure.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

internal suspend fun createPortableBackupRun(
    manager: BackupManager,
    picker: BackupFilePicker,
    busy: MutableState<Boolean>,
    lastSaved: MutableState<SavedBackupInfo?>,
    lastBackupTime: MutableState<Long?>,
    message: MutableState<String?>,
    error: MutableState<String?>
) {
    runCatching {
        manager.createPortableBackup()
    }.onSuccess { backup ->
        picker.saveBackup(backup.suggestedFileName, backup.bytes) { result ->
            when (result) {
                is BackupFileResult.Saved -> {
                    busy.value = false
                    lastSaved.value = result.info
                    lastBackupTime.value = backup.manifest.createdAt
                    message.value = "备份创建成功。"
                }

                // Cancelling clears busy but leaves the last saved info and backup time unchanged.
                BackupFileResult.Cancelled -> {
                    busy.value = false
                    message.value = "已取消创建备份。"
                }

                is BackupFileResult.Failed -> {
                    showFailure(busy, error, message, result.message)
                }

                else -> {
                    showFailure(busy, error, message, "保存文件返回了未知结果。")
                }
            }
        }
    }.onFailure { throwable ->
        showFailure(busy, error, message, backupErrorMessage(throwable, "创建备份失败，请稍后重试。"))
    }
}
