package com.miriria.shared

/**
 * Visible only in this file; pairs a schema version with its backup data summary.
 */
private data class DatabaseInspection(
    val schemaVersion: Int,
    val summary: BackupDataSummary
)
