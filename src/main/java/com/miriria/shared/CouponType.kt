/*
 * Lists the two coupon kinds, threshold amount-off and percentage discount, each with a display
 * label.
 */
package com.miriria.shared

enum class CouponType(
    val displayName: String
) {
    FULL_REDUCTION("满减券"),
    DISCOUNT("折扣券")
}
