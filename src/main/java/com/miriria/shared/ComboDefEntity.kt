/*
 * Combo header record holding a name and two timestamps; id defaults to 0.
 */
package com.miriria.shared

data class ComboDefEntity(
    val id: Long = 0,
    val name: String,
    val createdAt: Long,
    val updatedAt: Long
)
