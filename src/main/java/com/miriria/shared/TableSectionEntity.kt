/*
 * A named, sortable table section that can be switched on or off.
 */
package com.miriria.shared

data class TableSectionEntity(
    val id: Long = 0,
    val name: String,
    val sortOrder: Int,
    val enabled: Boolean = true,
)
