/*
 * Holds one member's wallet as immutable data, with id and balance defaulting to zero.
 */
package com.miriria.shared

data class MemberWalletEntity(
    val id: Long = 0,
    val memberId: Long,
    val balanceFen: Long = 0L,
    val createdAt: Long,
    val updatedAt: Long
)
