package com.miriria.shared

/**
 * 积分流水。
 *
 * [businessType] 指明积分变更的业务类型，[businessKey] 标识产生该记录的业务。
 */
data class MemberPointTransactionEntity(
    val id: Long = 0L,
    val memberId: Long,
    val businessType: String,
    val pointsDelta: Long,
    val balanceBefore: Long,
    val balanceAfter: Long,
    val relatedOrderId: Long? = null,
    val couponId: Long? = null,
    val note: String = "",
    val businessKey: String,
    val createdAt: Long,
)
