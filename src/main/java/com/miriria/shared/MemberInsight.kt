/*
 * Derives member analytics from list rows: a tier for each member, a store-wide portrait, top
 * spenders by share of revenue, and repurchase cycles. classifyMember and buildMemberPortrait
 * share RETENTION_LAPSE_DAYS, so they count the same members as lapsed. Money stays in integer
 * fen, so averages and medians round down.
 */
package com.miriria.shared

import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

private const val RETENTION_LAPSE_DAYS = 30L

/**
 * The first matching branch wins, so a member with no orders is ZERO even if new, and LAPSED is
 * checked before NEW. For example, 250,000 fen spent, created 100 days ago and last visit 5 days
 * ago gives HIGH_VALUE.
 */
fun classifyMember(member: MemberListItem, now: Long, newMemberDays: Int = 30): MemberTier {
    val lastVisitAt = member.lastVisitAt
    return when {
        member.orderCount == 0L -> MemberTier.ZERO
        member.isActive && lastVisitAt != null && daysSince(lastVisitAt, now) >= RETENTION_LAPSE_DAYS -> MemberTier.LAPSED
        (now - member.createdAt) / DAY_MILLIS <= newMemberDays && member.isActive -> MemberTier.NEW
        member.totalSpentFen >= 200_000L -> MemberTier.HIGH_VALUE
        else -> MemberTier.MID_VALUE
    }
}

fun startOfThisMonth(now: Long): Long {
    val tz = TimeZone.currentSystemDefault()
    val today = Instant.fromEpochMilliseconds(now).toLocalDateTime(tz).date
    // This is local midnight on the 1st in the system time zone, so the new-this-month count
    // depends on the device's zone.
    return LocalDate(today.year, today.monthNumber, 1).atStartOfDayIn(tz).toEpochMilliseconds()
}

fun buildMemberPortrait(members: List<MemberListItem>, now: Long): MemberPortrait {
    val activeCount = members.count { it.isActive }
    // 流失：与 classifyMember 一致，「活跃 && 距今最后消费 ≥ 30 天」判流失。
    val lapsedCount = members.count {
        it.isActive && it.lastVisitAt?.let { last -> daysSince(last, now) >= RETENTION_LAPSE_DAYS } == true
    }
    val startOfMonth = startOfThisMonth(now)
    val newThisMonth = members.count { it.createdAt >= startOfMonth }

    val totalSpent = members.sumOf { it.totalSpentFen }
    val totalOrders = members.sumOf { it.orderCount }
    // Integer division truncates: 1,000 fen over 3 orders gives 333.
    val avgOrder = if (totalOrders > 0) totalSpent / totalOrders else 0L

    // 单客平均客单价（有订单的会员才参与，避免被新户的 0 除拉低中位数）
    val perMemberAvgs = members.filter { it.orderCount > 0 }
        .map { it.totalSpentFen / it.orderCount }
    val medianAvg = medianFen(perMemberAvgs)

    return MemberPortrait(
        totalMembers = members.size,
        activeCount = activeCount,
        lapsedCount = lapsedCount,
        newThisMonthCount = newThisMonth,
        totalMemberRevenueFen = totalSpent,
        avgTicketFen = avgOrder,
        medianTicketFen = medianAvg,
    )
}

fun medianFen(values: List<Long>): Long {
    if (values.isEmpty()) return 0L
    val sorted = values.sorted()
    val size = sorted.size
    // An odd size takes the middle element; for an even size, [100, 201] averages to 150 after
    // truncation.
    return if (size % 2 == 1) {
        sorted[size / 2]
    } else {
        // 两个中间数的平均；与上面整数除法 totalSpent / totalOrders 取整口径一致
        (sorted[size / 2 - 1] + sorted[size / 2]) / 2
    }
}

internal fun topContributors(members: List<MemberListItem>, limit: Int = 8): List<TopContributor> {
    val total = members.sumOf { it.totalSpentFen }
    // Returning early when the total is zero also guards the percentage division, and the shares
    // are of all members' spend, so the returned ones need not sum to 100.
    if (total <= 0L) return emptyList()
    return members
        .filter { it.totalSpentFen > 0 }
        .sortedByDescending { it.totalSpentFen }
        .take(limit)
        .map { m -> TopContributor(m, m.totalSpentFen.toDouble() / total * 100.0) }
}

/** 复购周期（天）：至少 2 单才有，用 (最近-首次) / (单量-1)。 */
fun repurchaseCycleDays(member: MemberListItem): Double? {
    val first = member.firstVisitAt ?: return null
    val last = member.lastVisitAt ?: return null
    if (member.orderCount <= 1) return null
    // Visits 30 days apart across 4 orders give 30 / 3 = 10 days per cycle.
    val spanDays = (last - first) / DAY_MILLIS.toDouble()
    return spanDays / (member.orderCount - 1)
}

fun overallAvgRepurchaseCycle(members: List<MemberListItem>): Double? {
    val cycles = members.mapNotNull(::repurchaseCycleDays)
    // Members with no cycle are left out rather than counted as zero.
    return if (cycles.isEmpty()) null else cycles.average()
}
