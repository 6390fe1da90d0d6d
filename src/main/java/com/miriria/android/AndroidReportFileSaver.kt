/*
 * Saves report bytes through the Storage Access Framework. saveReport stores one PendingSave and
 * opens a create-document picker chosen by file extension. The picker's result reaches
 * handleSaveResult, which writes the bytes to the chosen Uri and answers the stored callback with
 * Saved, Cancelled or Failed. pendingSave is the only state the two steps share, so just one save
 * can be in flight.
 */
package com.miriria.android

import android.net.Uri
import android.provider.DocumentsContract
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.miriria.shared.ReportExportResult
import com.miriria.shared.ReportFileSaver

/**
 * Saves reports through Android's Storage Access Framework. Each report is
 * copied to the location selected by the operator.
 */
class AndroidReportFileSaver(
    private val activity: ComponentActivity,
) : ReportFileSaver {

    private data class PendingSave(
        val fileName: String,
        val bytes: ByteArray,
        val callback: (ReportExportResult) -> Unit,
    )

    private var pendingSave: PendingSave? = null

    /**
     * Both launchers are registered during construction because AndroidX allows registration only
     * before the activity reaches STARTED.
     */
    private val createCsv: ActivityResultLauncher<String> = activity.registerForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv"),
    ) { uri: Uri? ->
        handleSaveResult(uri)
    }

    private val createSpreadsheet: ActivityResultLauncher<String> = activity.registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    ) { uri: Uri? ->
        handleSaveResult(uri)
    }

    override fun saveReport(
        suggestedFileName: String,
        bytes: ByteArray,
        onResult: (ReportExportResult) -> Unit,
    ) {
        // A second request while a picker is open fails at once and leaves the first request
        // untouched.
        if (pendingSave != null) {
            onResult(ReportExportResult.Failed("已有导出操作正在进行，请稍候。"))
            return
        }

        pendingSave = PendingSave(suggestedFileName, bytes, onResult)
        // For example "Sales.XLSX" opens the spreadsheet picker, while "sales.csv" or a name with
        // no extension opens the CSV picker.
        val launcher = if (suggestedFileName.endsWith(".xlsx", ignoreCase = true)) {
            createSpreadsheet
        } else {
            createCsv
        }
        launcher.launch(suggestedFileName)
    }

    private fun handleSaveResult(uri: Uri?) {
        // A result with no pending request is dropped; the field is cleared before writing so a
        // later save can start even if this one fails.
        val current = pendingSave ?: return
        pendingSave = null

        if (uri == null) {
            current.callback(ReportExportResult.Cancelled)
            return
        }

        runCatching {
            // A null stream is turned into an exception so it takes the same failure path as a
            // write error.
            val stream = activity.contentResolver.openOutputStream(uri, "w")
                ?: error("无法打开系统选择的保存位置。")

            stream.use {
                it.write(current.bytes)
                it.flush()
            }

            ReportExportResult.Saved(
                fileName = current.fileName,
                location = uri.toString(),
                sizeBytes = current.bytes.size.toLong(),
            )
        }.onSuccess {
            current.callback(it)
        }.onFailure {
            // Remove the partially written document before reporting the failure.
            runCatching { DocumentsContract.deleteDocument(activity.contentResolver, uri) }
            // The inner runCatching swallows any deletion error, so the caller still receives
            // Failed.
            current.callback(ReportExportResult.Failed("报表文件写入失败，请重新选择保存位置。"))
        }
    }
}
