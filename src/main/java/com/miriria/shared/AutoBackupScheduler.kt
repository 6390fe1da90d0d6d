package com.miriria.shared

/**
 * Contract for backup status, directory choice, and immediate or once-per-day backups.
 */
interface AutoBackupScheduler {
    fun getStatus(): AutoBackupStatus

    fun setCustomDir(path: String?)

    suspend fun backupNow(): AutoBackupStatus

    suspend fun backupIfNeededToday(): AutoBackupStatus?
}
