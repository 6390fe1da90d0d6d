/*
 * Snapshot of owner-PIN state; the defaults mean no PIN, session or lock.
 */
package com.miriria.shared

data class OwnerSecurityStatus(
    val configured: Boolean = false,
    val sessionValidUntil: Long? = null,
    val lockedUntil: Long? = null,
    val consecutiveFailures: Int = 0,
)
