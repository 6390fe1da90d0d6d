package com.miriria.shared

/** 会员积分账户。只保存余额和累计指标。 */
data class MemberPointsEntity(
    val id: Long = 0L,
    val memberId: Long,
    val points: Long = 0L,
    val totalEarned: Long = 0L,
    val totalRedeemed: Long = 0L,
    val createdAt: Long,
    val updatedAt: Long,
)
