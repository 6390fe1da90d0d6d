/*
 * Measures dine-in dwell time and table turnover from paid orders and turns the results into
 * readable Chinese text. tableTurnoverStats filters the orders and converts each one to whole
 * minutes with diningMinutes. It then averages those minutes and takes medianOf them.
 * turnoverHeadline formats the result through formatDwellText.
 */
package com.miriria.shared

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/** 在店坐了多少分钟：创建时间到 now（通常是付款时间）。时间不合逻辑时返回 0。 */
fun diningMinutes(createdAt: Long, now: Long): Int {
    if (createdAt <= 0 || now <= createdAt) return 0
    // Integer division truncates, so 125 seconds gives 2 minutes.
    return ((now - createdAt) / 60_000L).toInt()
}

/** 把「坐了多少分钟」说成人话。 */
fun formatDwellText(minutes: Int): String {
    val safe = minutes.coerceAtLeast(0)
    if (safe < 1) return "不到1分钟"
    val hours = safe / 60
    val mins = safe % 60
    return when {
        hours > 0 && mins > 0 -> "${hours}小时${mins}分钟"
        hours > 0 -> "${hours}小时"
        else -> "${safe}分钟"
    }
}

/** 用餐时长是否达到阈值（默认 90 分钟）。 */
fun isDwellOvertime(minutes: Int, thresholdMinutes: Int = 90): Boolean = minutes >= thresholdMinutes

/** 按本期在店已结单（24 小时内结账）统计翻台数据。 */
fun tableTurnoverStats(
    orders: List<PaidOrderSummary>,
    tableCount: Int,
): TableTurnoverStats {
    // Only DINE_IN orders paid after creation and within DAY_MILLIS count, so impossible
    // timestamps don't skew the averages.
    val countedDineInOrders = orders.filter {
        it.serviceType == "DINE_IN" &&
            it.createdAt > 0 &&
            it.paidAt > it.createdAt &&
            it.paidAt - it.createdAt <= DAY_MILLIS
    }

    val dwellMinutes = countedDineInOrders.map { diningMinutes(it.createdAt, it.paidAt) }
    val averageDiningMinutes = if (dwellMinutes.isEmpty()) {
        0.0
    } else {
        dwellMinutes.sum().toDouble() / dwellMinutes.size
    }

    return TableTurnoverStats(
        tableCount = tableCount,
        dineInOrderCount = dwellMinutes.size,
        turnoversPerTable = if (tableCount > 0) dwellMinutes.size.toDouble() / tableCount else 0.0,
        averageDiningMinutes = averageDiningMinutes,
        medianDiningMinutes = medianOf(dwellMinutes),
    )
}

fun medianOf(values: List<Int>): Double {
    if (values.isEmpty()) return 0.0
    val sorted = values.sorted()
    // Even sizes average the two middle values, so [10, 20, 30, 40] gives 25.0.
    val middle = sorted.size / 2
    return if (sorted.size % 2 == 1) {
        sorted[middle].toDouble()
    } else {
        (sorted[middle - 1] + sorted[middle]) / 2.0
    }
}

/** 一句人话总结翻台情况。 */
fun turnoverHeadline(stats: TableTurnoverStats): String {
    if (stats.dineInOrderCount == 0) {
        return "本期还没有在店里吃的结账记录，算不出每桌接了几拨、客人吃了多久。"
    }
    val dwell = formatDwellText(stats.averageDiningMinutes.roundToInt())
    // Formatting uses the default locale for the one-decimal turnover figure.
    val turnover = String.format("%.1f", stats.turnoversPerTable)
    return "本期在店里吃的单子，平均每张桌接待 $turnover 拨客人，每位客人平均吃了 $dwell。"
}
