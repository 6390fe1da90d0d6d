/*
 * A file-private value that holds optional text and an optional number, both null by default.
 */
package com.miriria.shared

private data class Cell(
    val text: String? = null,
    val number: Double? = null,
)
