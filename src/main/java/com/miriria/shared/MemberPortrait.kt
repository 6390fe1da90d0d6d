package com.miriria.shared

/**
 * 会员画像 / 留存看板聚合。
 */
data class MemberPortrait(
    val totalMembers: Int,
    val activeCount: Int,
    val lapsedCount: Int,
    val newThisMonthCount: Int,
    /** 会员总收入（分）。 */
    val totalMemberRevenueFen: Long,
    val avgTicketFen: Long,
    val medianTicketFen: Long,
)
