/*
 * Records one coupon's use on an order, with the discount in fen.
 */
package com.miriria.shared

data class CouponRedemptionEntity(
    val id: Long = 0,
    val couponId: Long,
    val orderId: Long,
    val memberId: Long,
    val discountFen: Long,
    val redeemedAt: Long,
    val businessKey: String,
)
