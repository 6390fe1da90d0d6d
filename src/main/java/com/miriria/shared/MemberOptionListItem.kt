package com.miriria.shared

/**
 * One member the cashier can attach to the order, with the wallet balance shown beside the name.
 */
data class MemberOptionListItem(
    val member: MemberEntity,
    val balanceFen: Long,
)
