package com.miriria.shared

/**
 * 流水看板查询结果, 金额单位为分 (Fen).
 * tableRevenueFen / quickRevenueFen = 堂食/快销营业额拆分.
 */
data class LedgerSummary(
    val revenueFen: Long,
    val orderCount: Long,
    val refundFen: Long,
    val cashFen: Long,
    val wechatFen: Long,
    val alipayFen: Long,
    val balanceFen: Long,
    val checkoutAdjustmentFen: Long = 0L,
    val tableRevenueFen: Long = 0L,
    val quickRevenueFen: Long = 0L,
)
