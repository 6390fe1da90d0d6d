package com.miriria.shared.printer

/**
 * 厨房单数据模型。纯数据，平台无关；null 的抬头行和空备注不打印。
 */
data class KitchenTicketData(
    val shopName: String,
    val tableOrCustomer: String? = null,
    val orderNo: String? = null,
    val printedAt: String? = null,
    val groups: List<KitchenTicketGroup> = emptyList(),
    val notes: String? = null,
)
