package com.miriria.shared

/**
 * Slim, read-only summary of a member's order, including checkout
 * adjustment and refund details.
 */
data class MemberOrderSummary(
    val id: Long,
    val serviceType: String,
    val tableNameSnapshot: String?,
    val paymentMethod: String?,
    val subtotalFen: Long,
    val discountFen: Long,
    val checkoutAdjustmentFen: Long,
    val checkoutAdjustmentReason: String,
    val checkoutAdjustmentNote: String,
    val finalAmountFen: Long,
    val paidAt: Long,
    val status: String,
    val refundedTotalFen: Long = 0L,
    val refundReason: String? = null,
    val refundedAt: Long? = null
)
