/*
 * Holds one day's revenue in fen and its order count, keyed by a date string.
 */
package com.miriria.shared

data class DailyRevenueEntry(
    val dateKey: String,
    val revenueFen: Long,
    val orderCount: Long,
)
