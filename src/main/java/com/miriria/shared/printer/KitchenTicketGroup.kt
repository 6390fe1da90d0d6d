package com.miriria.shared.printer

/** 厨房单上的一个分类及其菜品行 */
data class KitchenTicketGroup(
    val category: String,
    val lines: List<KitchenTicketLine>,
)
