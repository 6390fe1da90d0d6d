package com.miriria.shared

/**
 * Status snapshot; last-backup fields are null when the directory has no backups.
 */
data class AutoBackupStatus(
    val dirPath: String,
    val lastBackupAt: Long?,
    val lastBackupFileName: String?,
    val rotationKeep: Int
)
