package com.miriria.shared.printer

/** 小票上的一行明细 */
data class ReceiptLine(
    val name: String,
    val qty: Int,
    val unitPriceFen: Long,
    val amountFen: Long,
)
