/*
 * Holds a safety backup's name and its location as two strings.
 */
package com.miriria.shared

data class RestorePreparedInfo(
    val safetyBackupName: String,
    val safetyBackupLocation: String
)
