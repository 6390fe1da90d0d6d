/*
 * Passes a new category name unchanged to the repository's addCategory call.
 */
package com.miriria.shared

suspend fun addCategoryAction(repository: PosRepository, name: String) {
    repository.addCategory(name)
}
