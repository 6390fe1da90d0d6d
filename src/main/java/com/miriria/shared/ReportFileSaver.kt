/*
 * Saves report bytes and passes the outcome to the onResult callback.
 */
package com.miriria.shared

/**
 * 将报表字节保存到本地，结果通过 onResult 回调。
 */
interface ReportFileSaver {
    fun saveReport(suggestedFileName: String, bytes: ByteArray, onResult: (ReportExportResult) -> Unit)
}
