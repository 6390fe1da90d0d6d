/*
 * Deletes a table by id and throws IllegalStateException when nothing was deleted.
 */
package com.miriria.shared

suspend fun deleteTable(
    repository: PosRepository,
    table: DiningTableEntity
) {
    val deleted = repository.deleteTable(table.id)
    check(deleted) { "桌台不存在或已被删除。" }
}
