package com.miriria.shared

/**
 * 未结单据的订单 id + 应收（分）。
 */
data class OpenOrderTotal(val orderId: Long, val totalFen: Long)
