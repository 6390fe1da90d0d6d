/*
 * Creates a table section by passing its name to the repository.
 */
package com.miriria.shared

suspend fun addTableSection(repository: PosRepository, name: String) {
    repository.addTableSection(name)
}
