/*
 * Carries an order id, quick order number, total, item count and timestamps.
 */
package com.miriria.shared

data class OpenQuickOrderSummary(
    val orderId: Long,
    val quickOrderNumber: String,
    val totalFen: Long,
    val itemCount: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
