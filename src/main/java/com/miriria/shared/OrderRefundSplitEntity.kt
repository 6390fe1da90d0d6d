package com.miriria.shared

/**
 * 退款支付拆分记录。
 * 记录一笔退款按支付方式退回的金额。
 */
data class OrderRefundSplitEntity(
    val id: Long = 0,
    val refundId: Long,
    val paymentMethod: String,
    val amountFen: Long,
    val createdAt: Long
)
