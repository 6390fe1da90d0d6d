/*
 * Turns ledger summaries into report insights: compareReportPeriods measures net revenue, order
 * count and per-order average against a previous period, reportHeadline renders that comparison as
 * a Chinese summary sentence, and reportAnomalies flags a high refund share. Net revenue is always
 * revenue minus refunds, and a missing previous period yields hasPrevious false, which makes the
 * headline drop the comparison clauses.
 */
package com.miriria.shared

private fun netRevenue(summary: LedgerSummary) = summary.revenueFen - summary.refundFen

/**
 * Integer division truncates: net 1000 fen over 3 orders gives 333; zero orders give 0.
 */
private fun avgPerOrder(summary: LedgerSummary): Long =
    if (summary.orderCount > 0) netRevenue(summary) / summary.orderCount else 0L

private fun delta(cur: Long, prev: Long): MetricDelta {
    val difference = cur - prev
    // Percent is null unless prev is positive: cur 120, prev 100 gives difference 20 and 20.0.
    val percent = if (prev > 0) difference.toDouble() / prev * 100.0 else null
    return MetricDelta(difference, percent, prev > 0)
}

/** 环比：今日↔昨日；7日/本月↔上一周期；全部不比。 */
fun compareReportPeriods(current: LedgerSummary, previous: LedgerSummary?): ReportPeriodCompare {
    if (previous == null) {
        val noChange = MetricDelta(0, null, false)
        return ReportPeriodCompare(noChange, noChange, noChange, false)
    }
    return ReportPeriodCompare(
        delta(netRevenue(current), netRevenue(previous)),
        delta(current.orderCount, previous.orderCount),
        delta(avgPerOrder(current), avgPerOrder(previous)),
        hasPrevious = true,
    )
}

/**
 * Truncates toward zero after choosing the sign, so 12.9 becomes "+12", 0.0 "+0", -0.5 "0"; null
 * shows a dash.
 */
private fun Double?.fmtPct(): String {
    val percent = this ?: return "—"
    val sign = if (percent >= 0) "+" else ""
    return sign + percent.toInt()
}

private fun Double?.trendWord(): String = when {
    this == null -> ""
    this > 0 -> "涨"
    this < 0 -> "跌"
    else -> "持平"
}

/** 摘要句："今日营收 xx，比昨日涨xx%；订单 x 单，比昨日涨x%；单均 x，涨x%" */
fun reportHeadline(compare: ReportPeriodCompare, rangeType: ReportRangeType, ledger: LedgerSummary): String {
    val periodLabel = when (rangeType) {
        ReportRangeType.TODAY -> "今日"
        ReportRangeType.LAST_7_DAYS -> "最近7天"
        ReportRangeType.THIS_MONTH -> "本月"
        ReportRangeType.ALL -> "累计"
    }
    val previousPeriodLabel = when (rangeType) {
        ReportRangeType.TODAY -> "昨日"
        ReportRangeType.LAST_7_DAYS -> "前7天"
        ReportRangeType.THIS_MONTH -> "上月"
        ReportRangeType.ALL -> ""
    }
    // Without a previous period only current totals are shown; the average matches avgPerOrder.
    if (!compare.hasPrevious) {
        val net = netRevenue(ledger)
        val avg = if (ledger.orderCount > 0) net / ledger.orderCount else 0L
        return "${periodLabel}营收 ${formatCents(net)}，共 ${ledger.orderCount} 单，单均 ${formatCents(avg)}。"
    }
    val revenueDelta = compare.revenue; val orderDelta = compare.order; val avgDelta = compare.avg
    return "${periodLabel}营收 ${formatCents(netRevenue(ledger))}，比$previousPeriodLabel${revenueDelta.deltaPct.trendWord()}${revenueDelta.deltaPct.fmtPct()}%" +
        "；订单 ${ledger.orderCount} 单，比$previousPeriodLabel${orderDelta.deltaPct.trendWord()}${orderDelta.deltaPct.fmtPct()}%" +
        "；单均 ${formatCents(avgPerOrder(ledger))}，${avgDelta.deltaPct.trendWord()}${avgDelta.deltaPct.fmtPct()}%"
}

/**
 * 简单异常提醒：退款占比超过 5% 时提示；无异常时返回空列表。
 */
fun reportAnomalies(ledger: LedgerSummary): List<String> {
    val notes = mutableListOf<String>()
    // 营收大于 0 时才计算退款占比，避免除以零
    if (ledger.revenueFen > 0) {
        val refundRate = ledger.refundFen.toDouble() / ledger.revenueFen * 100.0
        // Strictly above 5%: refunds 600 of revenue 10000 give 6.0 and a note reading 6%; exactly
        // 5% adds nothing.
        if (ledger.refundFen > 0 && refundRate > 5.0) notes += "退款占比 ${refundRate.toInt()}%，偏高请关注"
    }
    return notes
}
