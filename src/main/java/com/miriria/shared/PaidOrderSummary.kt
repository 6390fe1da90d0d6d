/*
 * Holds one paid order's totals, payment method, member snapshot and refund state as an immutable
 * value.
 */
package com.miriria.shared

/**
 * Amounts ending in Fen are whole Long counts, and the refund fields, paymentBreakdown and
 * createdAt fall back to zero or null when callers leave them out.
 */
data class PaidOrderSummary(val id: Long, val serviceType: String, val tableNameSnapshot: String?, val quickOrderNumber: String?, val paymentMethod: String?, val paymentBreakdown: String? = null, val remark: String, val finalAmountFen: Long, val subtotalFen: Long, val discountFen: Long, val checkoutAdjustmentFen: Long, val checkoutAdjustmentReason: String, val checkoutAdjustmentNote: String, val memberId: Long?, val memberNameSnapshot: String?, val memberPhoneSnapshot: String?, val paidAt: Long, val itemCount: Int, val status: String, val refundedTotalFen: Long = 0, val refundType: String? = null, val refundItemsJson: String? = null, val refundReason: String? = null, val refundNote: String? = null, val refundedAt: Long? = null, val createdAt: Long = 0)
