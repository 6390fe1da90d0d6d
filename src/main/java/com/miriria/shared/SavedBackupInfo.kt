/*
 * Holds one saved backup's file name, location and size.
 */
package com.miriria.shared

data class SavedBackupInfo(
    val fileName: String,
    val location: String,
    val size: Long,
)
