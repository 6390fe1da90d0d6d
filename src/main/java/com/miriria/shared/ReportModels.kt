/*
 * Builds the data behind the shop's business report: query windows for a period and the period
 * before it, per-day revenue lists, and a CSV export. buildReportRange and buildPreviousRange turn
 * a period type into local-midnight epoch-millisecond bounds, half-open as [start, end), plus
 * inclusive date strings and a label. dailyRevenueEntries groups paid orders by local date, and
 * dailyTrendEntries lays those totals over a fixed list of days. buildReportCsv writes the order,
 * ranking and ledger sections as CRLF rows behind a BOM, formatting each cell through csvField,
 * csvYuan and reportTimestamp.
 */
package com.miriria.shared

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * This byte-order mark goes in front of the joined rows in buildReportCsv, so the encoded output
 * starts with the UTF-8 BOM bytes.
 */
const val CSV_BOM = "\ufeff"

/** 根据周期类型计算查询区间，区间为 [start, end)。 */
fun buildReportRange(
    type: ReportRangeType,
    today: LocalDate = currentDeviceDate(),
    zone: TimeZone = TimeZone.currentSystemDefault(),
): ReportRange {
    // Local midnight of the next day is the exclusive end for TODAY and LAST_7_DAYS, found with
    // atStartOfDayIn rather than by adding 24 hours, so a day of any length in the zone is fully
    // covered.
    val tomorrow = today.plus(1, DateTimeUnit.DAY)
    return when (type) {
        ReportRangeType.TODAY -> ReportRange(
            type = type,
            expenseStartDate = today.toString(),
            expenseEndDate = today.toString(),
            label = "${today}（今天）",
            startAt = today.atStartOfDayIn(zone).toEpochMilliseconds(),
            endAt = tomorrow.atStartOfDayIn(zone).toEpochMilliseconds(),
        )
        ReportRangeType.LAST_7_DAYS -> {
            // Going back 6 days makes seven days counting today, for example D-6 through D.
            val start = today.plus(-6, DateTimeUnit.DAY)
            ReportRange(
                type = type, expenseStartDate = start.toString(), expenseEndDate = today.toString(),
                label = "$start 至 $today",
                startAt = start.atStartOfDayIn(zone).toEpochMilliseconds(),
                endAt = tomorrow.atStartOfDayIn(zone).toEpochMilliseconds(),
            )
        }
        ReportRangeType.THIS_MONTH -> {
            // Always the 1st of today's month, so plus(1, MONTH) below lands on the 1st of the
            // next month.
            val start = LocalDate(today.year, today.monthNumber, 1)
            // endAt is the start of next month, so the query covers the full month even though
            // expenseEndDate shows only today.
            val nextMonth = start.plus(1, DateTimeUnit.MONTH)
            ReportRange(
                type = type, expenseStartDate = start.toString(), expenseEndDate = today.toString(),
                label = "$start 至 $today",
                startAt = start.atStartOfDayIn(zone).toEpochMilliseconds(),
                endAt = nextMonth.atStartOfDayIn(zone).toEpochMilliseconds(),
            )
        }
        // ALL uses fixed date-string bounds and the full non-negative millisecond range, so any
        // timestamp at or after the epoch falls inside.
        ReportRangeType.ALL -> ReportRange(
            type = type, expenseStartDate = "0000-01-01", expenseEndDate = "9999-12-31", label = "全部数据",
            startAt = 0L, endAt = Long.MAX_VALUE,
        )
    }
}

/** 计算用于对比的上一周期；ALL 没有上一周期，返回 null。 */
fun buildPreviousRange(
    type: ReportRangeType,
    today: LocalDate = currentDeviceDate(),
    zone: TimeZone = TimeZone.currentSystemDefault(),
): ReportRange? = when (type) {
    ReportRangeType.TODAY -> {
        // The previous window for TODAY is yesterday, from yesterday's local midnight to today's,
        // so it ends where the current window starts.
        val start = today.plus(-1, DateTimeUnit.DAY)
        ReportRange(type, start.atStartOfDayIn(zone).toEpochMilliseconds(), today.atStartOfDayIn(zone).toEpochMilliseconds(),
            start.toString(), start.toString(), "${start}（昨天）")
    }
    ReportRangeType.LAST_7_DAYS -> {
        // With today as D, this is D-13, and the window ends at midnight of D-6, where the current
        // 7-day window begins, so the two never overlap; the inclusive expense end date is D-7.
        val start = today.plus(-6, DateTimeUnit.DAY).plus(-7, DateTimeUnit.DAY)
        ReportRange(type, start.atStartOfDayIn(zone).toEpochMilliseconds(),
            today.plus(-6, DateTimeUnit.DAY).atStartOfDayIn(zone).toEpochMilliseconds(),
            start.toString(), today.plus(-6, DateTimeUnit.DAY).plus(-1, DateTimeUnit.DAY).toString(), "前7天")
    }
    ReportRangeType.THIS_MONTH -> {
        // The 1st of the previous month, while end is the 1st of this month and serves as the
        // exclusive bound.
        val start = LocalDate(today.year, today.monthNumber, 1).plus(-1, DateTimeUnit.MONTH)
        val end = LocalDate(today.year, today.monthNumber, 1)
        ReportRange(type, start.atStartOfDayIn(zone).toEpochMilliseconds(), end.atStartOfDayIn(zone).toEpochMilliseconds(),
            start.toString(), end.plus(-1, DateTimeUnit.DAY).toString(), "上月")
    }
    // ALL already spans everything, so there is no earlier window to compare against.
    ReportRangeType.ALL -> null
}

/**
 * 按本地日期汇总已结订单营收，结果按日期升序排列。
 */
fun dailyRevenueEntries(
    orders: List<PaidOrderSummary>,
    zone: TimeZone = TimeZone.currentSystemDefault(),
): List<DailyRevenueEntry> =
    orders.groupBy {
        // The key is the ISO local date in the given zone, so an order paid near midnight can land
        // on a different day when the zone changes; because every key has the same yyyy-MM-dd
        // shape, sorting by the string gives date order.
        Instant.fromEpochMilliseconds(it.paidAt).toLocalDateTime(zone).date.toString()
    }.map { (date, dayOrders) ->
        DailyRevenueEntry(
            dateKey = date,
            revenueFen = dayOrders.sumOf { it.finalAmountFen },
            orderCount = dayOrders.size.toLong(),
        )
    }.sortedBy { it.dateKey }

/** 按给定 days 输出每日营收，没有订单的日期补 0。 */
fun dailyTrendEntries(
    orders: List<PaidOrderSummary>,
    days: List<LocalDate>,
    zone: TimeZone = TimeZone.currentSystemDefault(),
): List<DailyRevenueEntry> {
    // Only days listed in days are output, so orders on other dates are dropped from the trend.
    val byDate = dailyRevenueEntries(orders, zone).associateBy { it.dateKey }
    return days.map { day ->
        val key = day.toString()
        // A day with no orders gets a zero entry that keeps the day's key, so the result has
        // exactly one entry per given day, in the given order.
        byDate[key] ?: DailyRevenueEntry(key, 0L, 0L)
    }
}

/** 带本地导出日期的经营报表 CSV 文件名，例如“简收掌柜经营报表-yyyyMMdd.csv”。 */
fun reportCsvFileName(nowMillis: Long = Clock.System.now().toEpochMilliseconds()): String =
    "简收掌柜经营报表-${Instant.fromEpochMilliseconds(nowMillis).toLocalDateTime(TimeZone.currentSystemDefault()).date.toString().replace("-", "")}.csv"

/**
 * 将经营报表组装为一份 CSV（UTF-8 + BOM，行以 CRLF 分隔）。
 * [orders] 为已结订单，[ranking] 为商品销量排行，[ledger] 为收支汇总。
 */
fun buildReportCsv(
    shopName: String,
    range: ReportRange,
    generatedAtMillis: Long,
    orders: List<PaidOrderSummary>,
    ranking: List<DishSalesRankingEntry>,
    ledger: LedgerSummary,
    expenseTotalFen: Long,
    appVersion: String = "1.32.0",
    zone: TimeZone = TimeZone.currentSystemDefault(),
): ByteArray {
    // Rows are joined with CRLF at the end, and every blank string added here becomes an empty
    // separator line between sections.
    val csvRows = buildList {
        add("简收掌柜经营报表")
        add("店铺名称,${csvField(shopName)}")
        add("报表范围,${csvField(range.label)}")
        add("生成时间,${csvField(reportTimestamp(generatedAtMillis, zone))}")
        add("软件版本,$appVersion")
        add("")
        add("[订单流水]")
        add("订单号,结账时间,类型,桌台/单号,件数,原价(元),会员优惠(元),抹零/优惠(元),实收(元),支付方式,会员,状态,退款金额(元)")
        if (orders.isEmpty()) {
            add("（该范围内暂无已结订单）")
        } else {
            // Any status other than REFUNDED or PARTIALLY_REFUNDED is shown as completed, and the
            // table/number column falls back from table name to quick-order number to a fixed
            // label.
            orders.forEach { order ->
                add(
                    listOf(
                        orderNumberSnapshot(order.id),
                        reportTimestamp(order.paidAt, zone),
                        if (order.serviceType == "DINE_IN") "桌台" else "快速单",
                        csvField(order.tableNameSnapshot ?: order.quickOrderNumber ?: "快速单"),
                        order.itemCount.toString(),
                        csvYuan(order.subtotalFen),
                        csvYuan(order.discountFen),
                        csvYuan(order.checkoutAdjustmentFen),
                        csvYuan(order.finalAmountFen),
                        csvField(paymentDisplayName(order.paymentMethod)),
                        csvField(if (order.memberNameSnapshot != null) "${order.memberNameSnapshot} ${order.memberPhoneSnapshot ?: ""}".trim() else ""),
                        when (order.status) { "REFUNDED" -> "已退款"; "PARTIALLY_REFUNDED" -> "部分退款"; else -> "已完成" },
                        csvYuan(order.refundedTotalFen),
                    ).joinToString(",")
                )
            }
        }
        add("")
        add("[商品销量排行]")
        add("排名,商品,分类,销量(份),销售额(元),销售额占比(%)")
        if (ranking.isEmpty()) {
            add("（该范围内暂无商品销量）")
        } else {
            // Setting the floor at 1 stops division by zero when every entry has zero sales, in
            // which case each share prints as 0.0.
            val totalSales = ranking.sumOf { it.salesFen }.coerceAtLeast(1L)
            ranking.forEachIndexed { index, entry ->
                // 以千分比四舍五入，再格式化为一位小数的百分比
                val sharePermille = (entry.salesFen * 1000 + totalSales / 2) / totalSales
                val share = "${sharePermille / 10}.${sharePermille % 10}"
                add(
                    listOf(
                        (index + 1).toString(),
                        csvField(entry.dishName),
                        csvField(entry.categoryName),
                        entry.quantity.toString(),
                        csvYuan(entry.salesFen),
                        share,
                    ).joinToString(",")
                )
            }
        }
        add("")
        // Refunds come off gross revenue for the balance and the average, while the revenue row
        // itself shows the gross figure.
        val operatingRevenue = ledger.revenueFen - ledger.refundFen
        val profit = operatingRevenue - expenseTotalFen
        add("[收支汇总]")
        add("项目,数值")
        add("营业收入(元),${csvYuan(ledger.revenueFen)}")
        add("已结订单数,${ledger.orderCount}")
        // Integer division truncates toward zero, so a net revenue of 1000 fen over 3 orders shows
        // 3.33.
        add("单均消费(元),${if (ledger.orderCount > 0) csvYuan(operatingRevenue / ledger.orderCount) else csvYuan(0)}")
        add("退款总额(元),${csvYuan(ledger.refundFen)}")
        add("支出总额(元),${csvYuan(expenseTotalFen)}")
        add("结余(元),${csvYuan(profit)}")
        add("现金收款净额(元),${csvYuan(ledger.cashFen)}")
        add("微信收款净额(元),${csvYuan(ledger.wechatFen)}")
        add("支付宝收款净额(元),${csvYuan(ledger.alipayFen)}")
        add("会员余额收款净额(元),${csvYuan(ledger.balanceFen)}")
        add("桌台收入(元),${csvYuan(ledger.tableRevenueFen)}")
        add("快速单收入(元),${csvYuan(ledger.quickRevenueFen)}")
        add("抹零/优惠合计(元),${csvYuan(ledger.checkoutAdjustmentFen)}")
        add("")
        add("说明:营业收入包含已退款订单，退款单独列出；结余=营业收入-退款-支出。")
    }
    // The text is encoded as UTF-8 with the BOM first and no trailing line break.
    return (CSV_BOM + csvRows.joinToString("\r\n")).encodeToByteArray()
}

/** CSV 字段转义：含逗号/引号/换行时用双引号包裹，内部引号加倍。 */
private fun csvField(value: String): String =
    if (value.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
        "\"" + value.replace("\"", "\"\"") + "\""
    } else {
        // Text with no comma, quote, CR or LF passes through unquoted; otherwise "a,b" becomes
        // "\"a,b\"" and each inner quote is doubled.
        value
    }

/** 分→元 CSV 字符串，2 位小数。 */
private fun csvYuan(fen: Long): String {
    // The sign is handled apart from the digits, so -5 fen becomes -0.05 and 12345 becomes 123.45.
    val cents = if (fen < 0) -fen else fen
    return (if (fen < 0) "-" else "") + (cents / 100) + "." + (cents % 100).toString().padStart(2, '0')
}

private fun paymentDisplayName(value: String?): String = prettyPaymentMethod(value)

/**
 * The format is yyyy-MM-dd HH:mm in the given zone, and seconds are dropped.
 */
private fun reportTimestamp(timestamp: Long, zone: TimeZone): String {
    val dt = Instant.fromEpochMilliseconds(timestamp).toLocalDateTime(zone)
    return "${dt.date} ${dt.hour.toString().padStart(2, '0')}:${dt.minute.toString().padStart(2, '0')}"
}

/** 带本地导出日期的经营报表 xlsx 文件名，例如“简收掌柜经营报表-yyyyMMdd.xlsx”。 */
fun reportExcelFileName(nowMillis: Long = Clock.System.now().toEpochMilliseconds()): String =
    "简收掌柜经营报表-${Instant.fromEpochMilliseconds(nowMillis).toLocalDateTime(TimeZone.currentSystemDefault()).date.toString().replace("-", "")}.xlsx"
