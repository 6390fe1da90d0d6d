/*
 * Connects backup save and open requests to the system document picker. saveBackup and openBackup
 * store the caller's callback in a pending field (a save also stores its name and bytes), then
 * launch the matching Activity Result contract. When the picker returns, the registered handler
 * takes and clears that entry, reports Cancelled on a null URI, and otherwise writes or reads
 * through the content resolver, reporting Saved, Opened or Failed. Only one save and one open can
 * be pending at a time. The launchers are registered at construction, so this object must be built
 * before the activity reaches STARTED.
 */
package com.miriria.android

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.miriria.shared.BackupFilePicker
import com.miriria.shared.BackupFileResult
import com.miriria.shared.SavedBackupInfo
import android.provider.DocumentsContract

internal class AndroidBackupFilePicker(
    private val activity: ComponentActivity,
) : BackupFilePicker {
    private data class PendingSave(
        val fileName: String,
        val bytes: ByteArray,
        val callback: (BackupFileResult) -> Unit,
    )

    /**
     * Non-null only while the create-document picker is open; a second saveBackup in that window
     * fails at once instead of replacing it.
     */
    private var pendingSave: PendingSave? = null
    private var pendingOpen: ((BackupFileResult) -> Unit)? = null

    private val createDocument: ActivityResultLauncher<String> = activity.registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream"),
    ) { uri ->
        val save = pendingSave.also { pendingSave = null } ?: return@registerForActivityResult
        if (uri == null) {
            save.callback(BackupFileResult.Cancelled)
            return@registerForActivityResult
        }
        runCatching {
            val output = activity.contentResolver.openOutputStream(uri, "w")
                ?: error("无法打开系统选择的保存位置。")
            output.use {
                it.write(save.bytes)
                it.flush()
            }
            BackupFileResult.Saved(SavedBackupInfo(save.fileName, uri.toString(), save.bytes.size.toLong()))
        }.onSuccess {
            save.callback(it)
        }.onFailure {
            // Remove the partially written document so no broken backup is left behind.
            runCatching { DocumentsContract.deleteDocument(activity.contentResolver, uri) }
            // Failure covers both an unopenable location and a write error; the message asks the
            // user to pick a location again.
            save.callback(BackupFileResult.Failed("备份文件写入失败，请重新选择保存位置。"))
        }
    }

    private val openDocument: ActivityResultLauncher<Array<String>> = activity.registerForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        val callback = pendingOpen.also { pendingOpen = null } ?: return@registerForActivityResult
        if (uri == null) {
            callback(BackupFileResult.Cancelled)
            return@registerForActivityResult
        }
        runCatching {
            activity.contentResolver.openInputStream(uri)?.use {
                // Reads at most MAX_ANDROID_BACKUP_BYTES, so a larger file throws here and is
                // reported as Failed.
                readBytesLimited(it, MAX_ANDROID_BACKUP_BYTES)
            } ?: error("无法读取选择的备份文件。")
        }.onSuccess {
            // Uses the URI's last path segment as the file name, with a fixed fallback name when
            // the URI has none.
            callback(BackupFileResult.Opened(uri.lastPathSegment ?: "MiriRia.rposbackup", it))
        }.onFailure {
            callback(BackupFileResult.Failed("备份文件读取失败，请重新选择文件。"))
        }
    }

    override fun saveBackup(
        suggestedFileName: String,
        bytes: ByteArray,
        onResult: (BackupFileResult) -> Unit,
    ) {
        if (pendingSave != null) {
            onResult(BackupFileResult.Failed("已有保存操作正在进行，请稍候。"))
            return
        }
        pendingSave = PendingSave(suggestedFileName, bytes, onResult)
        // The suggested name is passed to the picker as the default title of the new document.
        createDocument.launch(suggestedFileName)
    }

    override fun openBackup(onResult: (BackupFileResult) -> Unit) {
        if (pendingOpen != null) {
            onResult(BackupFileResult.Failed("已有读取操作正在进行，请稍候。"))
            return
        }
        pendingOpen = onResult
        // Any MIME type is accepted, and the bytes are returned without checking their contents.
        openDocument.launch(arrayOf("*/*"))
    }
}
