/*
 * Holds one dish, its category id, price in cents and sale flags.
 */
package com.miriria.shared

data class DishEntity(
    val id: Long = 0,
    val categoryId: Long,
    val name: String,
    val priceCents: Long,
    val onSale: Boolean = true,
    val soldOut: Boolean = false,
    val sortOrder: Int
)
