/*
 * Holds one member top-up as immutable data. It starts with id 0, not reversed, and with null
 * reversal time, reason, note and business key.
 */
package com.miriria.shared

data class MemberTopUpEntity(
    val id: Long = 0,
    val memberId: Long,
    val amountFen: Long,
    val paymentMethod: String,
    val note: String = "",
    val businessKey: String,
    val isReversed: Boolean = false,
    val reversedAt: Long? = null,
    val reversalReason: String? = null,
    val reversalNote: String? = null,
    val reversalBusinessKey: String? = null,
    val createdAt: Long
)
