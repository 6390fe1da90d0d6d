package com.miriria.shared.printer

/** 一行菜品：菜名 + 数量 */
data class KitchenTicketLine(
    val name: String,
    val qty: Int,
)
