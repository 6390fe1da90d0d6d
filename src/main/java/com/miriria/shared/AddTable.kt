/*
 * Passes a new table's name, guest count and section id to the repository.
 */
package com.miriria.shared

suspend fun addTable(
    repository: PosRepository,
    name: String,
    guestCount: Int,
    sectionId: Long
) {
    repository.addTable(name, guestCount, sectionId)
}
