/*
 * Bundles a checked backup's manifest, data summary, database bytes, schema version and optional
 * license-state bytes.
 */
package com.miriria.shared

data class ValidatedBackup(
    val manifest: BackupManifest,
    val summary: BackupDataSummary,
    val databaseBytes: ByteArray,
    val restoredSchemaVersion: Int,
    val licenseStateBytes: ByteArray? = null,
)
