package com.miriria.shared

/**
 * Pairs a schema version with its backup data summary.
 */
internal data class DatabaseInspection(
    val schemaVersion: Int,
    val summary: BackupDataSummary
)
