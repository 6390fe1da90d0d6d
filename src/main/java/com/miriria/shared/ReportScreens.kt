/*
 * Renders a sales report for a chosen period and exports it to a file. ReportScreen keeps the
 * selected range type as state, derives the current and previous ranges from it, and subscribes to
 * repository flows for the ledger, expenses, dish ranking, paid orders and enabled table count.
 * The figures on screen are recomputed from those flow values on each recomposition. The two
 * export functions read the same data once on a background dispatcher, build the file bytes and
 * hand them to the file saver. They report the outcome through three MutableState values shared
 * with the screen, which shows either a success line or a failure dialog.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Clock

/**
 * The report for a range (today, the last 7 days, this month, everything): its figures, the
 * comparison with the period before and the insights, the dish ranking, and the export as CSV or
 * Excel through [fileSaver].
 */
@Composable
fun ReportScreen(
    orderRepository: OrderRepository,
    expenseRepository: ExpenseRepository,
    shopName: String,
    fileSaver: ReportFileSaver,
    compact: Boolean,
    onBack: () -> Unit,
) {
    // Coroutines launched from this scope are tied to the screen and are cancelled when it leaves
    // composition.
    val scope = rememberCoroutineScope()
    // The range type is the only input the user changes. Every range, flow and figure below
    // follows from it.
    var rangeType by remember { mutableStateOf(ReportRangeType.TODAY) }
    var showNotes by remember { mutableStateOf(false) }
    // Both ranges are built once per selected type and keyed only on it. A range such as today
    // keeps the bounds it got at selection until the type changes.
    val range = remember(rangeType) { buildReportRange(rangeType) }
    val previousRange = remember(rangeType) { buildPreviousRange(rangeType) }
    // Until the first emission arrives, an all-zero summary is shown. Keying on range drops the
    // old flow and subscribes to the new range whenever the type changes.
    val ledger by remember(range) { orderRepository.observeLedgerRange(range.startAt, range.endAt) }.collectAsState(LedgerSummary(0, 0, 0, 0, 0, 0, 0))
    // When there is no previous range, a single-null flow is used, so previousLedger stays null
    // and the comparison has nothing to compare against.
    val previousLedger by remember(previousRange) { previousRange?.let { orderRepository.observeLedgerRange(it.startAt, it.endAt) } ?: flowOf(null) }.collectAsState(null)
    val expenseTotal by remember(range) { expenseRepository.observeTotalForRange(range.expenseStartDate, range.expenseEndDate) }.collectAsState(0L)
    val ranking by remember(range) { orderRepository.observeDishSalesRanking(range.startAt, range.endAt) }.collectAsState(emptyList())
    val orders by remember(range) { orderRepository.observePaidOrdersInRange(range.startAt, range.endAt) }.collectAsState(emptyList())
    // This subscription has no key, so it is created once and kept for the whole life of the
    // screen.
    val tableCount by remember { orderRepository.observeEnabledTableCount() }.collectAsState(0)
    // The comparison and summary are not remembered. They are recomputed from the latest flow
    // values on each recomposition.
    val compare = compareReportPeriods(ledger, previousLedger)
    val summary = combineLedgerSummary(ledger, expenseTotal)
    // These are held as MutableState objects rather than delegated vars because the export
    // functions receive them and write the outcome into them.
    val exporting = remember { mutableStateOf(false) }
    val exportMessage = remember { mutableStateOf<String?>(null) }
    val exportFailed = remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(if (compact) 12.dp else 18.dp)) {
        // On a phone the export buttons get a row of their own.
        val exportButtons: @Composable () -> Unit = {
            OutlinedButton({
                // exporting is set before the coroutine starts, so both buttons disable on this
                // same click and a second tap cannot start a parallel export. Clearing the message
                // hides any earlier success line or failure dialog.
                exporting.value = true
                exportMessage.value = null
                // The range captured here is the one selected at click time. Changing the chip
                // mid-export does not alter what is written.
                scope.launch { exportCsvReport(orderRepository, range, expenseRepository, shopName, fileSaver, exporting, exportMessage, exportFailed) }
            }, Modifier.height(AppDimensions.touchTarget), enabled = !exporting.value) { Text("导出CSV") }
            Button({
                exporting.value = true
                exportMessage.value = null
                scope.launch { exportExcelReport(orderRepository, range, expenseRepository, shopName, fileSaver, exporting, exportMessage, exportFailed) }
            }, Modifier.height(AppDimensions.touchTarget), enabled = !exporting.value) { Text("导出Excel") }
        }
        // The weighted spacer pushes the notes button, and on wide layouts the export buttons, to
        // the right end of the row.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onBack, Modifier.height(AppDimensions.touchTarget), content = ComposableSingletonsReportScreensKt.backToLedgerButtonLabel)
            Spacer(Modifier.weight(1f))
            TextButton({ showNotes = true }, content = ComposableSingletonsReportScreensKt.viewInstructionsButtonLabel)
            if (!compact) exportButtons()
        }
        if (compact) Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) { exportButtons() }
        Spacer(Modifier.height(if (compact) 8.dp else 12.dp))
        PageTitle("经营报表", range.label, compact)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip is shown per range type, in declaration order. Selecting a chip changes
            // rangeType, which rebuilds the ranges and flows above.
            ReportRangeType.entries.forEach { type ->
                FilterChip(selected = rangeType == type, onClick = { rangeType = type }, label = { Text(type.displayName) })
            }
        }
        // Only success messages appear inline. When exportFailed is set, the same message is shown
        // in the dialog further down instead.
        if (!exportFailed.value) exportMessage.value?.let { Text(it, color = successGreen, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp)) }
        Spacer(Modifier.height(10.dp))
        AppInfoBanner(reportHeadline(compare, rangeType, ledger), AppStatusTone.PRIMARY)
        // Each anomaly found in the ledger becomes its own warning banner, so an empty list adds
        // nothing.
        reportAnomalies(ledger).forEach { AppInfoBanner(it, AppStatusTone.WARNING, Modifier.padding(top = 6.dp)) }
        Spacer(Modifier.height(10.dp))
        AppCard(Modifier.fillMaxWidth(), compact) {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                ReportLine("营业收入", formatCents(summary.revenueCents))
                ReportLine("已结订单数", "${summary.orderCount}")
                ReportLine("退款总额", formatCents(summary.refundCents))
                ReportLine("支出总额", formatCents(summary.expenseCents))
                ReportLine("结余", formatCents(summary.balanceCents), bold = true)
                // The four payment amounts are joined in the same order as the label: cash,
                // WeChat, Alipay, then member balance.
                ReportLine("现金 / 微信 / 支付宝 / 会员余额", listOf(summary.cashCents, summary.wechatCents, summary.alipayCents, summary.balancePaymentCents).joinToString(" / ") { formatCents(it) })
                ReportLine("桌台 / 快速单收入", "${formatCents(summary.tableRevenueCents)} / ${formatCents(summary.quickRevenueCents)}")
                // The delta rows appear only when the comparison has a previous period to measure
                // against.
                if (compare.hasPrevious) {
                    previousRange?.let { Text("对比 ${it.label}", color = mutedText, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp)) }
                    ReportLine("营收变化", reportDeltaText(compare.revenue, money = true))
                    ReportLine("订单变化", reportDeltaText(compare.order, money = false))
                    ReportLine("单均变化", reportDeltaText(compare.avg, money = true))
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        // Turnover is derived from the paid orders in range and the count of enabled tables.
        AppInfoBanner(turnoverHeadline(tableTurnoverStats(orders, tableCount)))
        Spacer(Modifier.height(10.dp))
        Text("商品销量排行", fontWeight = FontWeight.Bold, fontSize = 16.sp)
        if (ranking.isEmpty()) Text("该范围内暂无商品销量", color = mutedText, fontSize = 13.sp)
        // At most ten entries are shown, in the order the repository returns them, numbered from
        // 1.
        ranking.take(10).forEachIndexed { index, entry ->
            ReportLine("${index + 1}. ${entry.dishName}（${entry.categoryName}）×${entry.quantity}", formatCents(entry.salesFen))
        }
        Spacer(Modifier.height((if (compact) phoneBottomSafeSpacerDp(true) else 16).dp))
    }
    // Dismissing only clears the message. exportFailed keeps its value until the next export
    // finishes, and a new click clears the message anyway.
    if (exportFailed.value) exportMessage.value?.let { message ->
        AlertDialog(
            onDismissRequest = { exportMessage.value = null },
            title = ComposableSingletonsReportScreensKt.exportFailedTitle,
            text = { Text(message) },
            confirmButton = { TextButton({ exportMessage.value = null }, content = ComposableSingletonsReportScreensKt.acknowledgeButtonLabel) },
        )
    }
    // The notes text states how the balance is formed: revenue minus refunds minus expenses. It
    // also says that revenue still includes refunded orders.
    if (showNotes) AlertDialog(
        onDismissRequest = { showNotes = false },
        text = { Text("营业收入包含已退款订单，退款单独列出；结余=营业收入-退款-支出。导出的CSV和Excel含订单流水、商品销量排行和收支汇总，保存位置由系统窗口选择。") },
        confirmButton = { TextButton({ showNotes = false }, content = ComposableSingletonsReportScreensKt.acknowledgeButtonLabel) },
    )
}

@Composable
private fun ReportLine(label: String, value: String, bold: Boolean = false) {
    // The weighted label takes the leftover width, so the value sits at the right edge at its
    // natural width.
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), color = mutedText, fontSize = 14.sp)
        Text(value, fontSize = 14.sp, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
    }
}

/**
 * The sign is always written and the magnitude is formatted separately. For example, deltaFen
 * -1234 with money gives "-" plus formatCents(1234). For counts, money is false and the raw number
 * is used, so 5 gives "+5".
 */
private fun reportDeltaText(delta: MetricDelta, money: Boolean): String {
    val amount = if (money) formatCents(kotlin.math.abs(delta.deltaFen)) else "${kotlin.math.abs(delta.deltaFen)}"
    val sign = if (delta.deltaFen < 0) "-" else "+"
    // The percentage is truncated toward zero, so 12.9 shows as +12% and -12.7 shows as -12%. A
    // null percentage adds no bracket.
    return "$sign$amount" + (delta.deltaPct?.let { "（${if (it >= 0) "+" else ""}${it.toInt()}%）" } ?: "")
}

/**
 * Reads paid orders, the dish ranking, one ledger snapshot and the expense total for the range,
 * then builds CSV bytes and passes them to the file saver. The saver's callback clears exporting
 * and records the outcome.
 */
private suspend fun exportCsvReport(
    orderRepository: OrderRepository,
    range: ReportRange,
    expenseRepository: ExpenseRepository,
    shopName: String,
    fileSaver: ReportFileSaver,
    exporting: MutableState<Boolean>,
    exportMessage: MutableState<String?>,
    exportFailed: MutableState<Boolean>
) {
    // Any exception while reading or building ends in onFailure below, so exporting is cleared
    // even when generation fails.
    runCatching {
        withContext(Dispatchers.Default) {
            val paidOrders = orderRepository.getPaidOrdersInRange(
                startAt = range.startAt,
                endAt = range.endAt
            )
            val dishSales = orderRepository.getDishSalesRanking(
                startAt = range.startAt,
                endAt = range.endAt
            )
            // first() turns the live ledger flow into a single snapshot taken at export time.
            val ledger = orderRepository.observeLedgerRange(
                startAt = range.startAt,
                endAt = range.endAt
            ).first()

            val totalExpense = expenseRepository.getTotalForRange(
                startDate = range.expenseStartDate,
                endDate = range.expenseEndDate
            )
            // The generation timestamp is taken when the file is built, not when the button was
            // pressed.
            buildReportCsv(
                shopName = shopName,
                range = range,
                generatedAtMillis = Clock.System.now().toEpochMilliseconds(),
                orders = paidOrders,
                ranking = dishSales,
                ledger = ledger,
                expenseTotalFen = totalExpense
            )
        }
    }.onSuccess { csv ->
        fileSaver.saveReport(
            suggestedFileName = reportCsvFileName(),
            bytes = csv
        ) { result ->
            exporting.value = false
            // Only Saved and Failed touch exportFailed. Saved sets it false so the path shows
            // inline; Failed sets it true so the dialog opens.
            when (result) {
                is ReportExportResult.Saved -> {
                    exportMessage.value = "报表已保存：${result.fileName}"
                    exportFailed.value = false
                }

                // Cancelling clears the message and leaves exportFailed as it was. With no
                // message, neither the inline line nor the dialog shows.
                ReportExportResult.Cancelled -> exportMessage.value = null
                is ReportExportResult.Failed -> {
                    exportMessage.value = result.message
                    exportFailed.value = true
                }
            }
        }
    }.onFailure { throwable ->
        exporting.value = false
        // A fallback text is used when the exception has no message, so the failure dialog always
        // has something to show.
        exportMessage.value = throwable.message ?: "报表生成失败，请重试。"
        exportFailed.value = true
    }
}

/**
 * Follows the same steps as the CSV export. Only the builder, the suggested file name and the
 * message texts differ.
 */
private suspend fun exportExcelReport(
    orderRepository: OrderRepository,
    range: ReportRange,
    expenseRepository: ExpenseRepository,
    shopName: String,
    fileSaver: ReportFileSaver,
    exporting: MutableState<Boolean>,
    exportMessage: MutableState<String?>,
    exportFailed: MutableState<Boolean>
) {
    runCatching {
        withContext(Dispatchers.Default) {
            val paidOrders = orderRepository.getPaidOrdersInRange(
                startAt = range.startAt,
                endAt = range.endAt
            )
            val dishSales = orderRepository.getDishSalesRanking(
                startAt = range.startAt,
                endAt = range.endAt
            )
            val ledger = orderRepository.observeLedgerRange(
                startAt = range.startAt,
                endAt = range.endAt
            ).first()
            val totalExpense = expenseRepository.getTotalForRange(
                startDate = range.expenseStartDate,
                endDate = range.expenseEndDate
            )
            // The export timestamp is captured once, just before the workbook is built.
            val exportedAt = Clock.System.now().toEpochMilliseconds()
            buildReportXlsx(
                shopName = shopName,
                range = range,
                exportedAt = exportedAt,
                paidOrders = paidOrders,
                dishSales = dishSales,
                ledger = ledger,
                totalExpenseCents = totalExpense
            )
        }
    }.onSuccess { workbook ->
        fileSaver.saveReport(
            suggestedFileName = reportExcelFileName(),
            bytes = workbook
        ) { result ->
            exporting.value = false
            // Outcomes map to state exactly as in the CSV export: Saved shows an inline path,
            // Failed opens the dialog.
            when (result) {
                is ReportExportResult.Saved -> {
                    exportMessage.value = "Excel 已保存：${result.fileName}"
                    exportFailed.value = false
                }

                // Cancelling leaves no message, so nothing is shown.
                ReportExportResult.Cancelled -> exportMessage.value = null
                is ReportExportResult.Failed -> {
                    exportMessage.value = result.message
                    exportFailed.value = true
                }
            }
        }
    }.onFailure { throwable ->
        exporting.value = false
        // A fallback text is used when the exception has no message.
        exportMessage.value = throwable.message ?: "Excel 生成失败，请重试。"
        exportFailed.value = true
    }
}
