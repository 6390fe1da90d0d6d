package com.miriria.shared

/**
 * Aggregated stats for one shift.
 */
data class ShiftSummary(
    val orderCount: Int,
    val grossRevenueFen: Long,
    val refundTotalFen: Long,
    val netRevenueFen: Long,
    val byMethod: Map<PaymentMethod, Long>,
    val memberTopUpFen: Long,
    val openingFloatFen: Long,
    val closingFloatFen: Long?,
    val cashExpectedFen: Long,
    val floatDifferenceFen: Long?,
)
