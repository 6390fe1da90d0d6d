/*
 * Lists the coupon scope choices, one specified member or every member, each with a display label.
 */
package com.miriria.shared

enum class CouponScope(
    val displayName: String
) {
    SPECIFIC_MEMBER("指定会员"),
    ALL_MEMBERS("全场通用")
}
