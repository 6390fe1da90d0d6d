/*
 * Pairs the opened database with the restore outcome reported at startup.
 */
package com.miriria.android

import com.miriria.shared.PosDatabase
import com.miriria.shared.StartupRestoreResult

internal data class AndroidDatabaseStartup(
    val database: PosDatabase,
    val restoreResult: StartupRestoreResult,
)
