/*
 * Carries a restore outcome, defaulting to unsuccessful with reason NONE and no message.
 */
package com.miriria.shared

data class StartupRestoreResult(
    val message: String? = null,
    val successful: Boolean = false,
    val reason: StartupRestoreReason = StartupRestoreReason.NONE
)
