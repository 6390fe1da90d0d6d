/*
 * Holds one ranking row: dish, category, quantity sold and sales in fen.
 */
package com.miriria.shared

data class DishSalesRankingEntry(
    val dishName: String,
    val categoryName: String,
    val quantity: Long,
    val salesFen: Long
)
