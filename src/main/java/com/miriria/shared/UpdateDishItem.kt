/*
 * Forwards the dish with its new category, name, price in cents, on-sale flag and sold-out flag to
 * the repository.
 */
package com.miriria.shared

suspend fun updateDishItem(
    repository: PosRepository,
    dish: DishEntity,
    categoryId: Long,
    name: String,
    priceCents: Long,
    onSale: Boolean,
    soldOut: Boolean
) {
    repository.updateDish(dish, categoryId, name, priceCents, onSale, soldOut)
}
