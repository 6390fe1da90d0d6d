/*
 * Pure filters that choose members and coupons for retention nudges, with every time in epoch
 * milliseconds and now passed in. A non-positive window or threshold gives an empty list. Birthday
 * checks work out dates in the system default time zone, so their results depend on the device's
 * zone.
 */
package com.miriria.shared

import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

// ---------------------------------------------------------------------------
// 会员 Nudge —— 纯函数：沉睡会员、即将过期优惠券、近期生日的窗口/阈值判定。
// 所需会员字段经 [MemberListItem] 入参传入。
// ---------------------------------------------------------------------------

/** 沉睡会员阈值：距上次到店 ≥ N 天 → lapsed。 */
const val LAPSED_MEMBER_DAYS = 30

/** 即将过期优惠券扫描窗口（天）：ACTIVE 且在窗口内即将过期。 */
const val COUPON_EXPIRY_WITHIN_DAYS = 7

/** 生日近期窗口（天）：未来 N 天内的下一次生日算入 upcoming。 */
const val BIRTHDAY_WITHIN_DAYS = 7

/**
 * Equals 24 × 60 × 60 × 1000, so a day here is a fixed 24-hour span rather than a calendar day.
 */
const val DAY_MILLIS = 86_400_000L

/** 距 [now] 已过的天数（向下取整，未来/同刻 → 0）。 */
fun daysSince(unixMillis: Long, now: Long): Long =
    maxOf(0L, (now - unixMillis) / DAY_MILLIS)

/**
 * 沉睡会员（lapsed）：启用且曾到店（lastVisitAt 非空）且距上次到店
 * ≥ [thresholdDays] 天。从未到店的会员不算沉睡。[thresholdDays]<=0 → 空。
 */
fun lapsedMembers(
    members: List<MemberListItem>,
    thresholdDays: Int,
    now: Long,
): List<MemberListItem> {
    if (thresholdDays <= 0) return emptyList()
    // Floor division means exactly 30 full days counts for threshold 30, while 29.9 days gives 29
    // and is left out.
    return members.filter { m ->
        m.isActive &&
            m.lastVisitAt != null &&
            daysSince(m.lastVisitAt, now) >= thresholdDays
    }
}

/**
 * 即将过期优惠券：状态 ACTIVE、未过期但在 [withinDays] 天内失效。已过期不算。
 * [withinDays]<=0 → 空。
 */
fun expiringCoupons(
    coupons: List<CouponEntity>,
    withinDays: Int,
    now: Long,
): List<CouponEntity> {
    if (withinDays <= 0) return emptyList()
    // Int times Long is computed as Long; withinDays 7 puts the deadline 604,800,000 ms after now,
    // and both ends are inclusive.
    val deadline = now + withinDays * DAY_MILLIS
    return coupons.filter { c ->
        c.status == "ACTIVE" &&
            c.validTo >= now &&
            c.validTo <= deadline
    }
}

/**
 * 下一次生日当天在系统默认时区零点的毫秒时间戳；birthday 为空/非法，
 * 或该日期在目标年份不存在 → null。
 */
fun nextBirthdayOccurrence(birthday: String?, now: Long): Long? {
    if (birthday.isNullOrBlank()) return null
    // Only ISO dates such as 2000-05-17 parse, and the birth year is dropped afterwards.
    val parsed = runCatching { LocalDate.parse(birthday) }.getOrNull() ?: return null
    val tz = TimeZone.currentSystemDefault()
    val today = Instant.fromEpochMilliseconds(now).toLocalDateTime(tz).date
    val candidate = runCatching {
        // Feb 29 fails in a non-leap current year; for example, 2000-02-29 checked in 2025 returns
        // null.
        LocalDate(today.year, parsed.month, parsed.dayOfMonth)
    }.getOrNull() ?: return null
    // A birthday that has already passed this year rolls to next year, while a birthday today
    // stays in this year.
    val next = if (candidate < today) {
        runCatching { LocalDate(today.year + 1, parsed.month, parsed.dayOfMonth) }
            .getOrNull() ?: return null
    } else {
        candidate
    }
    return next.atStartOfDayIn(tz).toEpochMilliseconds()
}

/**
 * 生日近期会员：启用且下一次生日落在 [今日零点, now + withinDays 天] 内。
 * [withinDays]<=0 → 空。
 */
fun upcomingBirthdays(
    members: List<MemberListItem>,
    withinDays: Int,
    now: Long,
): List<MemberListItem> {
    if (withinDays <= 0) return emptyList()
    val deadline = now + withinDays * DAY_MILLIS
    val tz = TimeZone.currentSystemDefault()
    val todayStart = Instant.fromEpochMilliseconds(now).toLocalDateTime(tz).date
        .atStartOfDayIn(tz).toEpochMilliseconds()
    return members.filter { m ->
        if (!m.isActive || m.birthday == null) return@filter false
        val occurrence = nextBirthdayOccurrence(m.birthday, now) ?: return@filter false
        // todayStart keeps a birthday that falls today, even though its midnight comes before now.
        // The upper end uses now, so at 10:00 with 7 days, midnight seven days ahead still counts.
        occurrence in todayStart..deadline
    }
}
