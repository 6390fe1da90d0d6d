package com.miriria.shared

/**
 * POS 班次。
 *   - [startedAt]/[endedAt] 用 epochMillis Long。
 *   - [openingFloatFen] 备用金（零钱找零本金）；闭班时与现金支付相加 - 退款现金 = expectedCash。
 *   - [closingFloatFen] 闭班时的现金；closing - expectedCash = variance。
 */
data class ShiftEntity(
    val id: Long = 0,
    val operatorId: String = "",
    val operatorName: String = "",
    val role: String = "",
    val startedAt: Long,
    val endedAt: Long? = null,
    val status: String = "OPEN",
    val openingFloatFen: Long = 0,
    val closingFloatFen: Long? = null,
    val note: String = "",
)
