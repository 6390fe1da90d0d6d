/*
 * Outcome of a report export: saved file with location and size, cancelled, or failure message.
 */
package com.miriria.shared

/** 导出结果（平台无关） */
sealed interface ReportExportResult {
    data class Saved(val fileName: String, val location: String, val sizeBytes: Long) : ReportExportResult
    data object Cancelled : ReportExportResult
    data class Failed(val message: String) : ReportExportResult
}
