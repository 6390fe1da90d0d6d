/*
 * Deletes a dish by id and throws IllegalStateException when the repository reports nothing
 * deleted.
 */
package com.miriria.shared

suspend fun deleteDishItem(repository: PosRepository, dish: DishEntity) {
    val deleted = repository.deleteDish(dish.id)
    check(deleted) { "商品不存在或已被删除。" }
}
