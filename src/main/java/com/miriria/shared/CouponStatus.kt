/*
 * Defines the coupon lifecycle states with display labels. It also holds a suspend helper that
 * asks the repository to enable or disable a coupon, and writes the failure text into a Compose
 * state instead of throwing.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

enum class CouponStatus(
    val displayName: String
) {
    ACTIVE("启用"),
    DISABLED("停用"),
    EXPIRED("已过期"),
    DEPLETED("已发完")
}

/** Shared helper to change coupon status (enabled/disabled) safely. */
internal suspend fun setCouponStatusSafely(
    repository: LoyaltyRepository,
    coupon: CouponEntity,
    willEnable: Boolean,
    message: MutableState<String>,
) {
    runCatching {
        repository.setCouponStatus(coupon.id, willEnable)
    }.onFailure { throwable ->
        message.value = throwable.message ?: "操作失败。"
    }
}
