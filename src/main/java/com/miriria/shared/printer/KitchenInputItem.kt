package com.miriria.shared.printer

/** 厨房单的一条输入：菜名、数量、分类（来自下单行） */
data class KitchenInputItem(
    val name: String,
    val qty: Int,
    val category: String,
)
