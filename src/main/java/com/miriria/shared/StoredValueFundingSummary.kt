/*
 * Totals stored-value funding in fen: top-ups split by cash, WeChat and Alipay, plus the top-up
 * and reversal totals.
 */
package com.miriria.shared

data class StoredValueFundingSummary(
    val cashTopUpFen: Long,
    val wechatTopUpFen: Long,
    val alipayTopUpFen: Long,
    val topUpTotalFen: Long,
    val reversalTotalFen: Long
)
