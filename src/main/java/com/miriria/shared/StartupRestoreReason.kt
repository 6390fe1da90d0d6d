/*
 * Lists the startup restore states: none, pending, failed or completed.
 */
package com.miriria.shared

enum class StartupRestoreReason {
    NONE,
    RESTORE_PENDING,
    RESTORE_FAILED,
    RESTORE_COMPLETED
}
