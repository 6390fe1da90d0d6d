/*
 * An immutable dish record for the cashier, with the price in integer cents.
 */
package com.miriria.shared

data class CashierDish(
    val id: Long,
    val categoryId: Long,
    val categoryName: String,
    val name: String,
    val priceCents: Long,
    val soldOut: Boolean,
    val sortOrder: Int,
)
