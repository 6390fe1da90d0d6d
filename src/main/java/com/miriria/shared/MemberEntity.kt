/*
 * Holds one member's stored fields; id defaults to 0 until insertion assigns one.
 */
package com.miriria.shared

data class MemberEntity(
    val id: Long = 0,
    val name: String,
    val phone: String,
    val birthday: String? = null,
    val notes: String = "",
    val isActive: Boolean = true,
    val createdAt: Long,
    val updatedAt: Long,
)
