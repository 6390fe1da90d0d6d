/*
 * Forwards the table with its new name, guest count, enabled flag and section id to the
 * repository.
 */
package com.miriria.shared

suspend fun updateTable(
    repository: PosRepository,
    table: DiningTableEntity,
    name: String,
    guestCount: Int,
    enabled: Boolean,
    sectionId: Long
) {
    repository.updateTable(table, name, guestCount, enabled, sectionId)
}
