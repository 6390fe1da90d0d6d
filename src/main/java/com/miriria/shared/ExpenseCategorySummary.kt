package com.miriria.shared

/**
 * One expense category's total for a day, in cents.
 */
data class ExpenseCategorySummary(
    val categoryCode: String,
    val totalCents: Long,
)
