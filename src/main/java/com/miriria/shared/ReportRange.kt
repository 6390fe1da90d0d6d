/*
 * Describes one report window: numeric start and end bounds, separate string expense dates, and a
 * label.
 */
package com.miriria.shared

data class ReportRange(
    val type: ReportRangeType,
    val startAt: Long,
    val endAt: Long,
    val expenseStartDate: String,
    val expenseEndDate: String,
    val label: String
)
