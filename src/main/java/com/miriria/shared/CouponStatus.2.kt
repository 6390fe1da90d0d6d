package com.miriria.shared

import androidx.compose.runtime.MutableState

/** Shared helper to change coupon status (enabled/disabled) safely. */
internal suspend fun setCouponStatusSafely(
    repository: LoyaltyRepository,
    coupon: CouponEntity,
    willEnable: Boolean,
    message: MutableState<String>,
) {
    // A failure is only shown through the message and is not rethrown to the caller.
    runCatching {
        repository.setCouponStatus(coupon.id, willEnable)
    }.onFailure { throwable ->
        message.value = throwable.message ?: "操作失败。"
    }
}
