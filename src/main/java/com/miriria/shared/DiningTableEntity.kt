/*
 * Holds one dining table, defaulting to id 0, enabled and section 1.
 */
package com.miriria.shared

data class DiningTableEntity(
    val id: Long = 0,
    val name: String,
    val suggestedGuestCount: Int,
    val enabled: Boolean = true,
    val sortOrder: Int,
    val sectionId: Long = 1
)
