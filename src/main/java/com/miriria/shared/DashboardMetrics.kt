/*
 * Holds one dashboard snapshot: amounts in fen, table occupancy and payment slices.
 */
package com.miriria.shared

data class DashboardMetrics(
    val todayRevenueFen: Long,
    val orderCount: Long,
    val refundFen: Long,
    val occupiedTables: Int,
    val totalTables: Int,
    val paymentSlices: List<PieSlice>
)
