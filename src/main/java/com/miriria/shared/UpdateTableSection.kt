/*
 * Forwards the section with its new name and enabled flag to the repository.
 */
package com.miriria.shared

suspend fun updateTableSection(
    repository: PosRepository,
    section: TableSectionEntity,
    name: String,
    enabled: Boolean
) {
    repository.updateTableSection(section, name, enabled)
}
