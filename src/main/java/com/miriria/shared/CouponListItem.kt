package com.miriria.shared

/**
 * One usable coupon with the discount it gives on the current order's amount, in fen.
 */
data class CouponListItem(
    val coupon: CouponEntity,
    val discountFen: Long,
)
