/*
 * Holds one dish category with its sort order, enabled by default.
 */
package com.miriria.shared

data class DishCategoryEntity(
    val id: Long = 0,
    val name: String,
    val sortOrder: Int,
    val enabled: Boolean = true
)
