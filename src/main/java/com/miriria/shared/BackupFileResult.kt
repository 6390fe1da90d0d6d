/*
 * Outcome of a file pick: saved info, an opened file's name and bytes, a failure message, or
 * cancellation.
 */
package com.miriria.shared

sealed interface BackupFileResult {
    data class Saved(
        val info: SavedBackupInfo
    ) : BackupFileResult

    data class Opened(
        val fileName: String,
        val bytes: ByteArray
    ) : BackupFileResult

    data class Failed(
        val message: String
    ) : BackupFileResult

    data object Cancelled : BackupFileResult
}
