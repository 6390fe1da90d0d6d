package com.miriria.shared

/**
 * Each status pairs its enum name with a fixed display label.
 */
enum class CouponStatus(
    val displayName: String
) {
    ACTIVE("启用"),
    DISABLED("停用"),
    EXPIRED("已过期"),
    DEPLETED("已发完")
}
