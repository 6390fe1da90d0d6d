/*
 * Gives the repository the existing entity together with its new name and enabled flag.
 */
package com.miriria.shared

suspend fun updateCategoryAction(
    repository: PosRepository,
    entity: DishCategoryEntity,
    name: String,
    enabled: Boolean,
) {
    repository.updateCategory(entity, name, enabled)
}
