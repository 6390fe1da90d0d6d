/*
 * File-private option: title, description, selected flag and click callback.
 */
package com.miriria.shared

private data class SelectionOption(
    val title: String,
    val description: String,
    val selected: Boolean,
    val onClick: () -> Unit,
)
