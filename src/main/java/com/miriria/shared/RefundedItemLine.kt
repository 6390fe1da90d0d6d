/*
 * One refunded order line: item, dish name, fen unit price, quantity.
 */
package com.miriria.shared

data class RefundedItemLine(
    val itemId: Long,
    val dishName: String,
    val unitPriceFen: Long,
    val quantity: Int,
)
