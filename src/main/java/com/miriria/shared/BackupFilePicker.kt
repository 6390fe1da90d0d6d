/*
 * Saves or opens backup bytes, reporting each outcome through a callback.
 */
package com.miriria.shared

interface BackupFilePicker {
    fun saveBackup(
        suggestedFileName: String,
        bytes: ByteArray,
        onResult: (BackupFileResult) -> Unit
    )

    fun openBackup(onResult: (BackupFileResult) -> Unit)
}
