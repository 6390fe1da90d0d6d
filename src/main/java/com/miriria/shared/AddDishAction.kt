/*
 * Hands category id, dish name and price in cents straight to the repository.
 */
package com.miriria.shared

suspend fun addDishAction(
    repository: PosRepository,
    categoryId: Long,
    name: String,
    priceCents: Long,
) {
    repository.addDish(categoryId, name, priceCents)
}
