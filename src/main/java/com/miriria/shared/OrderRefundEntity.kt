/*
 * Holds one refund of an order as an immutable record, keeping the order number and member details
 * beside the order id.
 */
package com.miriria.shared

/**
 * Money is counted in whole fen as a Long; refundType defaults to "FULL".
 */
data class OrderRefundEntity(
    val id: Long = 0,
    val orderId: Long,
    val orderNumberSnapshot: String,
    val memberIdSnapshot: Long? = null,
    val memberNameSnapshot: String? = null,
    val memberPhoneSnapshot: String? = null,
    val refundAmountFen: Long,
    val paymentMethod: String,
    val refundType: String = "FULL",
    val refundItemsJson: String? = null,
    val sequenceNo: Int = 1,
    val reasonCode: String,
    val reasonNameSnapshot: String,
    val note: String = "",
    val refundedAt: Long,
    val createdAt: Long
)
