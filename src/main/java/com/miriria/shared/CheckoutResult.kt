package com.miriria.shared

/**
 * 结账结果，包含订单信息和各项优惠
 */
data class CheckoutResult(
    val orderId: Long,
    val originalAmountFen: Long,
    val discountFen: Long,
    val couponDiscountFen: Long,
    val pointRedeemFen: Long,
    val checkoutAdjustmentFen: Long,
    val finalAmountFen: Long
)
