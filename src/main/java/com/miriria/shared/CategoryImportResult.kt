/*
 * Counts from a category import: how many were added and how many cleared.
 */
package com.miriria.shared

data class CategoryImportResult(
    val added: Int,
    val cleared: Int,
)
