/*
 * Turns live order, ledger, member and coupon streams into a scrollable dashboard of today's
 * business. Plain helper functions derive values from ledger summaries and dish rankings.
 * DashboardScreen collects each repository Flow as Compose state and recomputes derived values in
 * remember blocks keyed on those states. It then lays out, in order, the summary card, KPI tiles,
 * the seven-day trend, the payment pie, top dishes, the member reminders and the quick actions.
 * Nothing is written back to the repositories; every user action leaves through the onNavigate
 * callback.
 */
package com.miriria.shared

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import compose.icons.FeatherIcons
import compose.icons.feathericons.BookOpen
import compose.icons.feathericons.Clock as ClockIcon
import compose.icons.feathericons.CreditCard
import compose.icons.feathericons.Settings

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus

import kotlin.time.Clock

/**
 * Packs one day's LedgerSummary and the set of table ids with open orders into DashboardMetrics.
 * Revenue, order count and refund pass through unchanged; only the occupancy count and the four
 * payment slices are derived here.
 */
internal fun buildDashboardMetrics(
    ledger: LedgerSummary,
    openTableIds: Set<Long?>,
    totalTables: Int,
): DashboardMetrics {
    // Null ids are dropped before counting, so only distinct non-null table ids count as occupied;
    // for example {3, 7, null} gives 2.
    val occupied = openTableIds.filterNotNull().toSet().size
    // Each channel amount is clamped at zero so no slice can be negative. Colors are taken by
    // position from paymentChartColors, which therefore must hold at least four entries.
    val slices = listOf(
        PieSlice("现金", ledger.cashFen.coerceAtLeast(0L).toFloat(), paymentChartColors[0]),
        PieSlice("微信", ledger.wechatFen.coerceAtLeast(0L).toFloat(), paymentChartColors[1]),
        PieSlice("支付宝", ledger.alipayFen.coerceAtLeast(0L).toFloat(), paymentChartColors[2]),
        PieSlice("会员余额", ledger.balanceFen.coerceAtLeast(0L).toFloat(), paymentChartColors[3]),
    )
    return DashboardMetrics(
        todayRevenueFen = ledger.revenueFen,
        orderCount = ledger.orderCount,
        refundFen = ledger.refundFen,
        occupiedTables = occupied,
        totalTables = totalTables,
        paymentSlices = slices,
    )
}

/** Today's revenue compared with yesterday's. */
internal data class RevenueCompare(
    val deltaFen: Long,
    val deltaPct: Double?,
    val hasBase: Boolean,
)

/**
 * The delta is a plain subtraction of revenueFen. A percentage is produced only when yesterday's
 * revenue is positive, which avoids dividing by zero or by a negative base. For example, today
 * 15000 and yesterday 12000 give delta 3000 and pct 25.0. With yesterday 0, pct is null and
 * hasBase is false, while delta still equals today's revenue.
 */
internal fun compareToYesterday(
    today: LedgerSummary,
    yesterday: LedgerSummary,
): RevenueCompare {
    val delta = today.revenueFen - yesterday.revenueFen
    val hasBase = yesterday.revenueFen > 0L
    /**
     * The delta is converted to Double before dividing, so the ratio is not truncated by integer
     * division before the ×100.
     */
    val pct = if (hasBase) delta.toDouble() / yesterday.revenueFen * 100.0 else null
    return RevenueCompare(delta, pct, hasBase)
}

/**
 * One-line headline naming the first [topN] dishes of the ranking.
 * Quantity ×N decoration is appended per dish.
 * Returns null when the ranking is empty — caller falls back to
 * an empty state.
 */
internal fun topDishesHeadline(
    ranking: List<DishSalesRankingEntry>,
    topN: Int = 3,
): String? {
    if (ranking.isEmpty()) return null
    // take(topN) returns every entry when fewer than topN exist, and keeps ranking order. For
    // example, entries A with quantity 5 and B with quantity 2 give "A×5、B×2". A negative topN
    // makes take throw IllegalArgumentException, and 0 yields an empty string rather than null.
    return ranking.take(topN).joinToString("、") { "${it.dishName}×${it.quantity}" }
}

/**
 * Formats a percentage as a whole number without the percent sign; callers append it. toInt
 * truncates toward zero, so 12.9 gives "+12" and -3.7 gives "-3". -0.4 gives "0", because the
 * negative branch relies on toInt's own minus sign. Zero itself gets "+0", and null gives a dash.
 */
internal fun formatComparePct(pct: Double?): String =
    when {
        pct == null -> "—"
        pct >= 0 -> "+${pct.toInt()}"
        else -> "${pct.toInt()}"
    }

/**
 * Every Flow is collected with an all-zero ledger or an empty list as its initial value. The first
 * frame therefore shows zeros and empty states until the repositories emit.
 */
@Composable
fun DashboardScreen(
    orderRepository: OrderRepository,
    memberRepository: MemberRepository,
    loyaltyRepository: LoyaltyRepository,
    enabledTables: List<DiningTableEntity>,
    shopSettings: ShopSettingsEntity,
    wide: Boolean,
    compact: Boolean,
    onNavigate: (MainPage) -> Unit,
) {
    // The initial LedgerSummary has all seven fields at zero, so every KPI starts at zero revenue,
    // zero orders and zero refund.
    val ledger by orderRepository.observeTodayLedger()
        .collectAsState(initial = LedgerSummary(0, 0, 0, 0, 0, 0, 0))
    val openOrders by orderRepository.observeOpenOrders().collectAsState(initial = emptyList())

    // toSet removes duplicates when several open orders share a table. The set is rebuilt only
    // when the openOrders list changes.
    val openTableIds = remember(openOrders) { openOrders.map { it.tableId }.toSet() }
    // The key uses enabledTables.size rather than the list itself, so only a change in table count
    // triggers a rebuild.
    val metrics = remember(ledger, openTableIds, enabledTables.size) {
        buildDashboardMetrics(ledger, openTableIds, enabledTables.size)
    }

    // 经营洞察：昨日对比 + 今日 Top 菜品。
    val todayRange = remember { buildReportRange(ReportRangeType.TODAY) }
    // The previous day is computed once, on first composition. LocalDate.plus with
    // DateTimeUnit.DAY rolls across month and year boundaries correctly.
    val yesterdayDate = remember {
        currentDeviceDate().plus(-1, DateTimeUnit.DAY)
    }
    val yesterdayLedger by orderRepository.observeLedger(yesterdayDate).collectAsState(
        initial = LedgerSummary(0, 0, 0, 0, 0, 0, 0)
    )
    // The ranking covers the same start/end range as the TODAY report range built above.
    val todayDishRanking by orderRepository.observeDishSalesRanking(
        todayRange.startAt, todayRange.endAt,
    ).collectAsState(initial = emptyList())
    // Both ledgers are keys, so the comparison refreshes when either day's summary emits.
    val compare = remember(ledger, yesterdayLedger) { compareToYesterday(ledger, yesterdayLedger) }
    val topDishesLine = remember(todayDishRanking) { topDishesHeadline(todayDishRanking, topN = 3) }

    // 近 7 个自然日的已结账订单，用于营收趋势图。
    val weekRange = remember { buildReportRange(ReportRangeType.LAST_7_DAYS) }
    val weekPaid by orderRepository.observePaidOrdersInRange(weekRange.startAt, weekRange.endAt)
        .collectAsState(initial = emptyList())
    val members by memberRepository.observeMembers("").collectAsState(initial = emptyList())
    val coupons by loyaltyRepository.observeCoupons().collectAsState(initial = emptyList())
    // nowMs is refreshed only when members or coupons emit, not as time passes. The three reminder
    // lists below are keyed on it, so their reference time moves with data changes.
    val nowMs = remember(members, coupons) {
        Clock.System.now().toEpochMilliseconds()
    }
    // 熟客回防提醒：沉默会员 / 即将到期的优惠券 / 近期生日。
    val lapsedToday = remember(members, nowMs) {
        // The reminder lines further down hard-code "30 天" and "7 天". Changing these arguments
        // requires changing that text too.
        lapsedMembers(members, thresholdDays = LAPSED_MEMBER_DAYS, nowMs)
    }
    val expiringSoon = remember(coupons, nowMs) {
        expiringCoupons(coupons, withinDays = COUPON_EXPIRY_WITHIN_DAYS, nowMs)
    }
    val birthdaySoon = remember(members, nowMs) {
        upcomingBirthdays(members, withinDays = BIRTHDAY_WITHIN_DAYS, nowMs)
    }
    // formatCents always receives a non-negative magnitude, and the sign is written here. For
    // example, a delta of -2500 gives "较昨日 -" followed by formatCents(2500).
    val revenueCompareLabel = when {
        !compare.hasBase -> "昨日无记录"
        compare.deltaFen > 0 -> "较昨日 +${formatCents(compare.deltaFen)}"
        compare.deltaFen < 0 -> "较昨日 -${formatCents(-compare.deltaFen)}"
        else -> "较昨日持平"
    }
    // hasBase comes from yesterday's revenue, not its order count. A yesterday with orders but
    // zero revenue therefore still shows the no-record label. A negative delta keeps its own sign,
    // so -3 gives "较昨日 -3单".
    val orderDelta = ledger.orderCount - yesterdayLedger.orderCount
    val orderCompareLabel = when {
        !compare.hasBase -> "昨日无记录"
        orderDelta > 0 -> "较昨日 +${orderDelta}单"
        orderDelta < 0 -> "较昨日 ${orderDelta}单"
        else -> "较昨日持平"
    }
    // 经营小结：把"昨天 vs 今天"压成一句话。
    val summaryText = remember(ledger, compare, orderDelta) {
        buildString {
            when {
                !compare.hasBase && ledger.revenueFen > 0 ->
                    append("昨天没营业记录，今天净赚 ${formatCents(ledger.revenueFen)}，开门红！")
                !compare.hasBase && ledger.revenueFen <= 0 ->
                    append("今天还没开张，昨日也无营业记录。")
                compare.deltaFen > 0 ->
                    append(
                        "今天营收 ${formatCents(ledger.revenueFen)}，比昨天多赚 ${formatCents(compare.deltaFen)}（涨 ${formatComparePct(compare.deltaPct)}%）。",
                    )
                compare.deltaFen < 0 ->
                    append(
                        "今天营收 ${formatCents(ledger.revenueFen)}，比昨天少卖 ${formatCents(-compare.deltaFen)}（跌 ${formatComparePct(compare.deltaPct).removePrefix("-")}%）。",
                    )
                else ->
                    append("今天营收 ${formatCents(ledger.revenueFen)}，和昨天持平。")
            }
            // The order count is always appended, whichever branch ran. The refund clause is added
            // only when refundFen is positive.
            append(" 共 ${ledger.orderCount} 单")
            if (ledger.refundFen > 0) {
                append("，退款 ${formatCents(ledger.refundFen)}")
            }
        }
    }
    // The dates run oldest first, ending with today. Offsets 0..6 give today, today-1 … today-6,
    // and reversed() flips that order. The day is read again whenever weekPaid emits.
    val trend = remember(weekPaid) {
        val today = currentDeviceDate()
        val dates = (0..6).map { offset -> today.plus(-offset, DateTimeUnit.DAY) }.reversed()
        dailyTrendEntries(weekPaid, dates)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(if (compact) 14.dp else 18.dp),
    ) {
        Text("经营首页", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text("今日经营概况一目了然", color = AppColors.textSecondary, fontSize = 12.sp)
        Spacer(Modifier.height(14.dp))

        // 经营小结卡。
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = successGreen.copy(alpha = 0.12f),
            ),
            border = BorderStroke(1.dp, successGreen.copy(alpha = 0.5f)),
        ) {
            Text(
                summaryText,
                modifier = Modifier.fillMaxWidth().padding(14.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
        Spacer(Modifier.height(14.dp))

        // KPI 指标卡布局：紧凑布局两列，否则一行四列。
        val kpiColumns = if (compact) 2 else 4
        // The refund tile's compare label appears only when refundFen is positive. The occupancy
        // tile has no compare label at all.
        val kpiItems = listOf(
            KpiItem("今日营收", formatCents(metrics.todayRevenueFen), successGreen, revenueCompareLabel),
            KpiItem("今日订单", "${metrics.orderCount}单", AppColors.textPrimary, orderCompareLabel),
            KpiItem("在座桌台", "${metrics.occupiedTables}/${metrics.totalTables}", AppColors.textPrimary),
            KpiItem(
                "今日退款",
                formatCents(metrics.refundFen),
                if (metrics.refundFen > 0) MaterialTheme.colorScheme.error else AppColors.textSecondary,
                if (metrics.refundFen > 0) "今日有退款" else null,
            ),
        )
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // chunked splits the four tiles into rows. Two columns give two rows of two, and four
            // columns give a single row.
            kpiItems.chunked(kpiColumns).forEach { rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowItems.forEach { item ->
                        KpiCard(item, Modifier.weight(1f))
                    }
                    // Weighted spacers fill the empty cells of a short last row, so its tiles keep
                    // the same width as tiles in full rows. With four tiles this loop runs zero
                    // times in either layout.
                    repeat(kpiColumns - rowItems.size) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // 近 7 日营收趋势折线图。
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        ) {
            Column(modifier = Modifier.padding(if (compact) 14.dp else 18.dp)) {
                Text("近 7 日营收趋势", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text("折线反映每日营业额变化", color = AppColors.textSecondary, fontSize = 12.sp)
                Spacer(Modifier.height(10.dp))
                // A line needs at least two points; with one or none, the fallback text is shown.
                // substring(5) drops the first five characters of dateKey, so every dateKey must
                // be at least five characters long or it throws.
                if (trend.size > 1) {
                    val chartPoints = trend.map { row ->
                        LinePoint(label = row.dateKey.substring(5), value = row.revenueFen.toFloat())
                    }
                    LineChart(
                        points = chartPoints,
                        modifier = Modifier.fillMaxWidth().height(160.dp),
                    )
                } else {
                    Text("近 7 日暂无已结账订单", color = AppColors.textSecondary, fontSize = 13.sp)
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        ) {
            Column(modifier = Modifier.padding(if (compact) 14.dp else 18.dp)) {
                Text("今日收款方式占比", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text("各支付方式占今日收款的比例", color = AppColors.textSecondary, fontSize = 12.sp)
                Spacer(Modifier.height(14.dp))
                // The slice values are already clamped in buildDashboardMetrics, so this sum is
                // never negative. A zero total shows a fixed zero amount in the pie center.
                val payTotal = metrics.paymentSlices.sumOf { it.value.coerceAtLeast(0f).toLong() }
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    PieChart(
                        slices = metrics.paymentSlices,
                        centerLabel = "今日收款",
                        centerSubLabel = if (payTotal > 0) formatCents(payTotal) else "¥0.00",
                    )
                }
                Spacer(Modifier.height(14.dp))
                PieLegend(metrics.paymentSlices)
            }
        }

        Spacer(Modifier.height(16.dp))

        // 今日热销菜品 Top 3。
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        ) {
            Column(modifier = Modifier.padding(if (compact) 14.dp else 18.dp)) {
                Text("今天卖得最好", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text("不用翻报表，一眼看热销", color = AppColors.textSecondary, fontSize = 12.sp)
                Spacer(Modifier.height(12.dp))
                // The headline string serves only as a non-empty flag. The rows below read
                // todayDishRanking directly with take(3), so that 3 and topN = 3 above must change
                // together.
                if (topDishesLine != null) {
                    todayDishRanking.take(3).forEachIndexed { idx, entry ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Ranks are shown one-based: index 0 displays as 1.
                            Text(
                                "${idx + 1}",
                                modifier = Modifier.width(20.dp),
                                color = successGreen,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            Text(
                                entry.dishName,
                                modifier = Modifier.weight(1f),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                            )
                            Text("×${entry.quantity}", color = AppColors.textSecondary, fontSize = 13.sp)
                            // salesFen goes through the same formatCents as the KPI amounts.
                            Text(formatCents(entry.salesFen), color = AppColors.textSecondary, fontSize = 13.sp)
                        }
                    }
                } else {
                    Text(
                        "今天还没有已结账订单",
                        color = AppColors.textSecondary,
                        fontSize = 13.sp,
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // 熟客回防提醒卡；点击跳到设置页。
        val reengagement = buildList {
            if (lapsedToday.isNotEmpty()) add("${lapsedToday.size} 位会员超过 30 天没来，该唤醒了")
            if (expiringSoon.isNotEmpty()) add("${expiringSoon.size} 张优惠券 7 天内到期，记得提醒用掉")
            if (birthdaySoon.isNotEmpty()) add("${birthdaySoon.size} 位会员最近过生日，可送个问候")
        }
        if (reengagement.isNotEmpty()) {
            // Tapping anywhere on the reminder card navigates to the settings page, the same
            // target as the last quick action.
            Card(
                onClick = { onNavigate(MainPage.SETTINGS) },
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
            ) {
                Column(modifier = Modifier.padding(if (compact) 14.dp else 18.dp)) {
                    Text("熟客回防", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text("把老客唤回来，比拉新划算", color = AppColors.textSecondary, fontSize = 12.sp)
                    Spacer(Modifier.height(10.dp))
                    reengagement.forEach { line ->
                        Text(
                            "• $line",
                            modifier = Modifier.padding(vertical = 3.dp),
                            color = AppColors.textPrimary,
                            fontSize = 13.sp,
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        ) {
            Column(modifier = Modifier.padding(if (compact) 14.dp else 18.dp)) {
                Text("快捷操作", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                // The four quick actions take equal weight, so each gets a quarter of the row
                // width in every layout.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    DashboardQuickAction("收银", FeatherIcons.CreditCard, Modifier.weight(1f)) {
                        onNavigate(MainPage.CASHIER)
                    }
                    DashboardQuickAction("预约", FeatherIcons.ClockIcon, Modifier.weight(1f)) {
                        onNavigate(MainPage.RESERVATION)
                    }
                    DashboardQuickAction("账本", FeatherIcons.BookOpen, Modifier.weight(1f)) {
                        onNavigate(MainPage.LEDGER)
                    }
                    DashboardQuickAction("设置", FeatherIcons.Settings, Modifier.weight(1f)) {
                        onNavigate(MainPage.SETTINGS)
                    }
                }
            }
        }
        // Compact layouts end with phoneBottomSafeSpacerDp(true) dp of space. Other layouts use a
        // fixed 10dp.
        Spacer(Modifier.height(if (compact) phoneBottomSafeSpacerDp(true).dp else 10.dp))
    }
}

/** 一个 KPI 指标卡的数据（标签 / 数值 / 颜色 / 较昨日标签）。 */
private data class KpiItem(
    val label: String,
    val value: String,
    val valueColor: Color = Color.Unspecified,
    val compareLabel: String? = null,
)

/** KPI 指标卡：标签 + 大号数值 + 较昨日标签（正向涨绿，退款走红）。 */
@Composable
private fun KpiCard(item: KpiItem, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(item.label, color = AppColors.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            Text(
                item.value,
                color = item.valueColor,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            if (item.compareLabel != null) {
                Spacer(Modifier.height(4.dp))
                // Colors are chosen by matching text. The refund tile is recognised by its label
                // string and is checked first, so it is always red. A green label requires the
                // exact "较昨日 +" prefix, so falling, flat and no-record labels stay grey. Renaming
                // these strings in kpiItems silently changes the coloring.
                val labelColor = when {
                    item.label == "今日退款" -> MaterialTheme.colorScheme.error
                    item.compareLabel.startsWith("较昨日 +") -> successGreen
                    else -> AppColors.textSecondary
                }
                Text(item.compareLabel, color = labelColor, fontSize = 12.sp)
            }
        }
    }
}

/**
 * Renders a fixed 64dp-high outlined button with the icon stacked above the label.
 * contentDescription is null, so accessibility services treat the icon as decorative and only the
 * label text describes the button.
 */
@Composable
private fun DashboardQuickAction(
    label: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(64.dp),
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.height(4.dp))
            Text(label, fontSize = 13.sp)
        }
    }
}
