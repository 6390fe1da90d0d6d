/*
 * Backup metadata: format and schema versions, creation time, source platform, and the database
 * file's name, size and SHA-256 digest, with defaulted license-state fields.
 */
package com.miriria.shared

data class BackupManifest(
    val backupFormatVersion: Int,
    val createdAt: Long,
    val appVersion: String,
    val databaseSchemaVersion: Int,
    val sourcePlatform: String,
    val shopName: String,
    val databaseFileName: String,
    val databaseSize: Long,
    val databaseSha256: String,
    val licenseStateFileName: String = "",
    val licenseStateSize: Long = 0L,
    val licenseStateSha256: String = ""
)
