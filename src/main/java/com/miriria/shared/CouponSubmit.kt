/*
 * Validates the coupon form's state, converts yuan amounts to cents and dates to epoch
 * milliseconds, then asks the repository to create the coupon. Every validation failure throws
 * IllegalArgumentException inside runCatching, so its Chinese message lands in error and saving is
 * reset. Success only calls onSuccess and leaves saving as it was.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus

/**
 * Executes the coupon [LoyaltyRepository.createCoupon] call after validating form data.
 */
internal suspend fun submitCoupon(
    repository: LoyaltyRepository,
    thresholdYuan: MutableState<String>,
    type: MutableState<CouponType>,
    valueYuan: MutableState<String>,
    discountText: MutableState<String>,
    validFrom: MutableState<String>,
    validTo: MutableState<String>,
    totalCount: MutableState<String>,
    name: MutableState<String>,
    scope: MutableState<CouponScope>,
    members: State<List<MemberListItem>>,
    selectedMembers: MutableState<Set<Long>>,
    onSuccess: () -> Unit,
    error: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    runCatching {
        // Yuan are rounded to whole cents, so "12.9" becomes 1290; blank, unparseable or negative
        // input gives 0.
        val threshold = ((thresholdYuan.value.toDoubleOrNull() ?: 0.0).coerceAtLeast(0.0) * 100).roundToLong()
        // Full-reduction coupons send a cent amount with rate 1000. Discount coupons send 0 cents
        // and the discount times 100, so 8.5 becomes 850.
        val (valueCents, discountRate) = when (type.value) {
            CouponType.FULL_REDUCTION -> {
                val value = (valueYuan.value.toDoubleOrNull() ?: 0.0).coerceAtLeast(0.0)
                // Negative input was already clamped to 0, so this rejects zero; the negated form
                // also rejects NaN.
                if (!(value > 0.0)) {
                    throw IllegalArgumentException("请输入满减金额（元）。")
                }
                (value * 100).roundToLong() to 1000
            }

            CouponType.DISCOUNT -> {
                val discount = discountText.value.toDoubleOrNull()
                if (discount == null || discount !in 1.0..10.0) {
                    throw IllegalArgumentException("折扣请输入 1 到 10 之间（例如 8.5 表示 8.5 折）。")
                }
                // The threshold was computed above for both types, but only discount coupons
                // require it to be positive.
                if (threshold <= 0L) {
                    throw IllegalArgumentException("折扣券需设置使用门槛（满 X 元）。")
                }
                0L to ((discount * 100).roundToInt()).coerceIn(100, 1000)
            }
        }
        val validFromMillis = parseDateToEpochMillis(validFrom.value)
            ?: throw IllegalArgumentException("请输入正确的有效期开始日期（yyyy-MM-dd）。")
        // The end is kept as the last millisecond of its day, so the coupon is usable through that day.
        val validToMillis = parseDateToEpochMillis(validTo.value)?.let { Instant.fromEpochMilliseconds(it).plus(1, DateTimeUnit.DAY, TimeZone.currentSystemDefault()).toEpochMilliseconds() - 1 }
            ?: throw IllegalArgumentException("请输入正确的有效期结束日期（yyyy-MM-dd）。")
        // A single-day range passes, since its end lies at that day's last millisecond.
        if (validToMillis < validFromMillis) {
            throw IllegalArgumentException("有效期结束日期不能早于开始日期。")
        }
        // Blank or unparseable counts give 0, and negative counts are clamped to 0.
        val count = totalCount.value.toIntOrNull()?.coerceAtLeast(0) ?: 0
        // Only selected ids still present in the loaded member list are sent, in that list's
        // order.
        val limited = members.value
            .filter { it.id in selectedMembers.value }
            .map { it.id }
        repository.createCoupon(
            name.value,
            type.value,
            threshold,
            valueCents,
            discountRate,
            scope.value,
            limited,
            validFromMillis,
            validToMillis,
            count,
            Clock.System.now().toEpochMilliseconds(),
        )
    }.onSuccess {
        onSuccess()
    }.onFailure { throwable ->
        error.value = throwable.message ?: "优惠券创建失败，请稍后重试。"
        // Resetting saving lets the form be submitted again after an error.
        saving.value = false
    }
}
