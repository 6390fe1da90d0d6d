/*
 * Two Compose dialogs, one for ending the open shift and one for browsing closed shifts, plus the
 * summary layout and receipt-printing helpers they share. The handover dialog loads the current
 * shift and its summary once. It then hands the close-out to ShiftHandoverCoroutine through
 * retained state holders, and switches to a print view once a closed shift appears in that state.
 * The history dialog observes closed shifts as a flow and loads one shift's summary into a
 * selected pair when a row is tapped. Both dialogs render summaries with SummaryContent and print
 * through buildShiftReportBytes and sendReceiptToPrinter, reusing errorMessage as the status line
 * for printer results.
 */
package com.miriria.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.miriria.shared.printer.EscPosBuilder
import com.miriria.shared.printer.formatYuan
import com.miriria.shared.printer.sendReceiptToPrinter
import kotlin.time.Instant
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Runs in two modes keyed on closedShift: while it is null, the dialog shows the open shift with
 * cash and note inputs and an end-shift button; once it is set, it shows the closed result with a
 * print button.
 */
@Composable
fun ShiftHandoverDialog(
    shiftRepository: ShiftRepository,
    shopSettings: ShopSettingsEntity,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // shift, summary and cashInput are read only inside this function, so plain delegates are
    // enough for them.
    var shift by remember { mutableStateOf<ShiftEntity?>(null) }
    var summary by remember { mutableStateOf<ShiftSummary?>(null) }
    var cashInput by remember { mutableStateOf("") }
    val noteState = remember { mutableStateOf("") }
    var note by noteState
    // For the states from here on, the MutableState object is kept alongside the delegate because
    // the object itself is passed to ShiftHandoverCoroutine, which can read or update it after the
    // click lambda has returned.
    val closedShiftState = remember { mutableStateOf<ShiftEntity?>(null) }
    var closedShift by closedShiftState
    val closedSummaryState = remember { mutableStateOf<ShiftSummary?>(null) }
    var closedSummary by closedSummaryState
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState

    // Keyed on Unit, so it runs once when the dialog enters composition. With no open shift, shift
    // and summary stay null, the body keeps the loading text and the end-shift button stays
    // disabled.
    LaunchedEffect(Unit) {
        val current = shiftRepository.getCurrentShift()
        shift = current
        summary = current?.let { shiftRepository.getSummary(it) }
    }

    // usePlatformDefaultWidth = false lets the modifier set the width: 95% of the screen, capped
    // at 640dp.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .widthIn(max = 640.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        shape = RoundedCornerShape(AppDimensions.dialogRadius),
        containerColor = MaterialTheme.colorScheme.surface,
        title = { Text("交接班") },
        confirmButton = {
            if (closedShift == null) {
                // A blank cash field becomes null, meaning no counted cash, rather than zero.
                // Non-blank text that parsePriceToCents cannot parse sets an error and returns
                // before anything is launched, so no close is started on bad input.
                Button(
                    onClick = {
                        val rawCash = cashInput.trim()
                        val closingCashFen =
                            if (rawCash.isBlank()) null
                            else parsePriceToCents(rawCash)
                        if (rawCash.isNotBlank() && closingCashFen == null) {
                            errorMessage = "实点现金格式不对，请填成 128 或 128.50 这样的数字。"
                            return@Button
                        }
                        busy = true
                        errorMessage = null
                        scope.launch(block = ShiftHandoverCoroutine(shiftRepository, closingCashFen, noteState, closedShiftState, closedSummaryState, errorMessageState, busyState))
                    },
                    enabled = !busy && shift != null,
                ) {
                    Text("结束当班")
                }
            } else {
                // Print mode. Both closed values must be present, otherwise the tap silently does
                // nothing. The report bytes are built synchronously here, and only the network
                // send runs in the coroutine.
                Button(
                    onClick = {
                        val closingSummary = closedSummary ?: return@Button
                        val closingShift = closedShift ?: return@Button
                        if (shopSettings.printerIp.isBlank()) {
                            errorMessage = "未配置打印机，请在「设置 → 小票打印」中配置后重试。"
                            return@Button
                        }
                        val bytes = buildShiftReportBytes(
                            shopName = shopSettings.shopName,
                            shift = closingShift,
                            summary = closingSummary,
                        )
                        scope.launch {
                        val sendResult = sendReceiptToPrinter(
                            shopSettings.printerIp,
                            shopSettings.printerPort,
                            bytes,
                        )
                        // The same errorMessage slot carries success and failure. Success shows
                        // the target ip:port, failure shows the sender's message, and both are
                        // drawn in the error color by the body below.
                        errorMessage = if (sendResult.ok) "已发送到 ${shopSettings.printerIp}:${shopSettings.printerPort}" else sendResult.message
                        }
                    },
                ) {
                    Text("打印")
                }
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss) {
                // Both labels call onDismiss; only the text changes after the shift is closed.
                Text(if (closedShift == null) "取消" else "完成")
            }
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
            ) {
                // The body branches on closedShift rather than shift, so after a successful close
                // the input fields disappear even though shift still holds the old open shift.
                if (closedShift == null) {
                    val currentShift = shift
                    val currentSummary = summary
                    if (currentShift == null || currentSummary == null) {
                        Text("正在加载班次信息…", color = mutedText, fontSize = 14.sp)
                    } else {
                        // Any role other than exactly "CASHIER" is labeled as the owner.
                        Text("当班：${currentShift.operatorName}（${if (currentShift.role == "CASHIER") "收银员" else "老板"}）", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Text("上班时间：${formatDateTime(currentShift.startedAt)}", color = mutedText, fontSize = 13.sp)
                        Spacer(Modifier.height(10.dp))
                        SummaryContent(currentSummary)
                        Spacer(Modifier.height(12.dp))
                        OutlinedTextField(
                            value = cashInput,
                            onValueChange = { cashInput = sanitizeYuanInput(it) },
                            label = { Text("实点现金(元，可不填)") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(Modifier.height(8.dp))
                        // take(60) caps the note at 60 UTF-16 characters, so pasting 80 characters
                        // keeps only the first 60.
                        OutlinedTextField(
                            value = note,
                            onValueChange = { note = it.take(60) },
                            label = { Text("交班备注(可不填)") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        errorMessage?.let {
                            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
                        }
                    }
                } else {
                    // This branch is reached only when closedShift is non-null, which the !! below
                    // relies on. Nothing is drawn until closedSummary is also set.
                    val closingSummary = closedSummary
                    if (closingSummary != null) {
                        Text("交接完成 · ${closedShift!!.operatorName}", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        // A missing endedAt falls back to 0L, which formats as the epoch start in
                        // the device's time zone.
                        Text("下班时间：${formatDateTime(closedShift!!.endedAt ?: 0L)}", color = mutedText, fontSize = 13.sp)
                        Spacer(Modifier.height(10.dp))
                        SummaryContent(closingSummary)
                        errorMessage?.let {
                            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
                        }
                    }
                }
            }
        },
    )
}

/**
 * Lists up to 50 closed shifts, the limit passed to observeClosedShifts. Tapping a row loads its
 * summary into selected, which switches the dialog to a detail view with print and back buttons.
 */
@Composable
fun ShiftHistoryDialog(
    shiftRepository: ShiftRepository,
    shopSettings: ShopSettingsEntity,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Until the flow's first emission, history is the empty initial list, so the "no records" text
    // can show briefly before real rows arrive.
    val history by shiftRepository.observeClosedShifts(50).collectAsState(initial = emptyList())
    val selectedState = remember { mutableStateOf<Pair<ShiftEntity, ShiftSummary>?>(null) }
    var selected by selectedState
    var errorMessage by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .widthIn(max = 640.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        shape = RoundedCornerShape(AppDimensions.dialogRadius),
        containerColor = MaterialTheme.colorScheme.surface,
        title = { Text("历史交班") },
        confirmButton = {
            if (selected != null) {
                Button(
                    onClick = {
                        val (selectedShift, selectedSummary) = selected!!
                        if (shopSettings.printerIp.isBlank()) {
                            errorMessage = "未配置打印机，请在「设置 → 小票打印」中配置后重试。"
                            return@Button
                        }
                        val bytes = buildShiftReportBytes(
                            shopName = shopSettings.shopName,
                            shift = selectedShift,
                            summary = selectedSummary,
                        )
                        scope.launch {
                        val sendResult = sendReceiptToPrinter(
                            shopSettings.printerIp,
                            shopSettings.printerPort,
                            bytes,
                        )
                        errorMessage = if (sendResult.ok) "已发送到 ${shopSettings.printerIp}:${shopSettings.printerPort}" else sendResult.message
                        }
                    },
                ) {
                    Text("打印")
                }
            } else {
                OutlinedButton(onClick = onDismiss) {
                    Text("关闭")
                }
            }
        },
        dismissButton = if (selected != null) {
            {
                OutlinedButton(onClick = { selected = null }) {
                    Text("返回")
                }
            }
        } else null,
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                val detail = selected
                if (detail == null) {
                    if (history.isEmpty()) {
                        Text("暂无历史交班记录。", color = mutedText, fontSize = 14.sp)
                    } else {
                        history.forEach { histShift ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
                                    .clickable {
                                        // selectedState is passed as the object so the launched
                                        // block can set the selected shift and summary pair after
                                        // this click returns.
                                        scope.launch(block = ShiftHistoryDetailCoroutine(histShift, shiftRepository, selectedState))
                                    }
                                    .padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // weight(1f) makes the text column take the row's remaining width.
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        "${histShift.operatorName}（${if (histShift.role == "CASHIER") "收银员" else "老板"}）",
                                        fontWeight = FontWeight.Bold,
                                    )
                                    Text(
                                        "下班 ${histShift.endedAt?.let { formatDateTime(it) } ?: "-"}",
                                        color = mutedText,
                                        fontSize = 12.sp,
                                    )
                                }
                            }
                        }
                    }
                } else {
                    val (histShift, histSummary) = detail
                    Text(
                        "${histShift.operatorName} · 下班 ${histShift.endedAt?.let { formatDateTime(it) } ?: "-"}",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text("上班 ${formatDateTime(histShift.startedAt)}", color = mutedText, fontSize = 13.sp)
                    Spacer(Modifier.height(10.dp))
                    SummaryContent(histSummary)
                    // The note line appears only for non-blank notes, matching the printed report.
                    if (histShift.note.isNotBlank()) {
                        Spacer(Modifier.height(6.dp))
                        Text("备注：${histShift.note}", color = mutedText, fontSize = 13.sp)
                    }
                    errorMessage?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
                    }
                }
            }
        },
    )
}

/**
 * Lays out one summary as label/value rows. The same order is used by buildShiftReportBytes, so
 * the screen and the printout list the figures identically.
 */
@Composable
private fun SummaryContent(summary: ShiftSummary) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("订单数", color = mutedText, fontSize = 13.sp)
            Text("${summary.orderCount}", fontSize = 13.sp)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("营业收入(毛)", color = mutedText, fontSize = 13.sp)
            Text(formatYuan(summary.grossRevenueFen), fontSize = 13.sp)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("退款金额", color = mutedText, fontSize = 13.sp)
            // The minus sign is added in the text, so the refund total is shown as a deduction
            // next to the gross figure.
            Text("-${formatYuan(summary.refundTotalFen)}", fontSize = 13.sp)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("净营收", fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(formatYuan(summary.netRevenueFen), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(6.dp))
        Text("各支付方式净收", color = mutedText, fontSize = 12.sp)
        // Iterating every PaymentMethod in declaration order means methods with no entry in
        // byMethod still get a row showing 0 instead of being left out.
        PaymentMethod.values().forEach { method ->
            val amount = summary.byMethod[method] ?: 0L
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(method.displayName, fontSize = 13.sp)
                Text(formatYuan(amount), fontSize = 13.sp)
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("会员充值", color = mutedText, fontSize = 13.sp)
            Text(formatYuan(summary.memberTopUpFen), fontSize = 13.sp)
        }
        Spacer(Modifier.height(6.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("开班备用金", color = mutedText, fontSize = 13.sp)
            Text(formatYuan(summary.openingFloatFen), fontSize = 13.sp)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("应交现金", color = mutedText, fontSize = 13.sp)
            Text(formatYuan(summary.cashExpectedFen), fontSize = 13.sp)
        }
        // The counted-cash and difference rows appear only when the summary carries those values.
        summary.closingFloatFen?.let { closing ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("实点现金", fontSize = 13.sp)
                Text(formatYuan(closing), fontSize = 13.sp)
            }
        }
        summary.floatDifferenceFen?.let { diff ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("现金差异", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text(
                    formatYuan(diff),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (diff == 0L) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}

/**
 * Builds an ESC/POS receipt 32 characters wide. Printer modes persist between commands, so the
 * title's bold and double size are switched off right after it, before the shop name and rows. The
 * net revenue and cash difference rows pass the extra flag, mirroring the bold rows on screen.
 */
private fun buildShiftReportBytes(
    shopName: String,
    shift: ShiftEntity,
    summary: ShiftSummary,
): ByteArray {
    val characters = 32
    val builder = EscPosBuilder(characters)
    builder.reset()
    builder.alignCenter().bold(true).fontSize(true, true)
    builder.text("交接班报表")
    builder.lf()
    builder.bold(false).fontSize(false, false)
    builder.line(shopName, 1)
    builder.feed(1)
    builder.row("当班", shift.operatorName)
    builder.row("角色", if (shift.role == "CASHIER") "收银员" else "老板")
    builder.row("上班", formatDateTime(shift.startedAt))
    // Unlike the dialogs, the report leaves out the end-time row entirely when endedAt is null.
    shift.endedAt?.let { builder.row("下班", formatDateTime(it)) }
    builder.divider()
    builder.row("订单数", summary.orderCount.toString())
    builder.row("营业收入", formatYuan(summary.grossRevenueFen))
    builder.row("退款", "-${formatYuan(summary.refundTotalFen)}")
    builder.row("净营收", formatYuan(summary.netRevenueFen), true)
    builder.divider()
    // As on screen, every payment method gets a row, with a missing amount printed as 0.
    PaymentMethod.values().forEach { method ->
        val amount = summary.byMethod[method] ?: 0L
        builder.row(method.displayName, formatYuan(amount))
    }
    builder.row("会员充值", formatYuan(summary.memberTopUpFen))
    builder.divider()
    builder.row("开班备用金", formatYuan(summary.openingFloatFen))
    builder.row("应交现金", formatYuan(summary.cashExpectedFen))
    summary.closingFloatFen?.let { builder.row("实点现金", formatYuan(it)) }
    summary.floatDifferenceFen?.let { builder.row("现金差异", formatYuan(it), true) }
    // The divider and note are printed only for non-blank notes, so a shift without a note ends at
    // the cash rows.
    if (shift.note.isNotBlank()) {
        builder.divider()
        builder.line("备注：${shift.note}")
    }
    // Two blank lines are fed before the cut command, and build returns the accumulated bytes.
    builder.feed(2)
    builder.cut()
    return builder.build()
}

/**
 * Converts epoch milliseconds to local time in the device's current default zone and formats it as
 * year-month-day hour:minute with no seconds. The year is appended as is; the other fields are
 * zero-padded.
 */
private fun formatDateTime(ms: Long): String {
    // Uses kotlin.time.Instant with kotlinx.datetime's toLocalDateTime, so the shown time follows
    // whatever zone the device is set to when the dialog renders.
    val dateTime = Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.currentSystemDefault())
    return buildString {
        append(dateTime.year)
        append("-")
        append(dateTime.monthNumber.pad2())
        append("-")
        append(dateTime.dayOfMonth.pad2())
        append(" ")
        append(dateTime.hour.pad2())
        append(":")
        append(dateTime.minute.pad2())
    }
}

/**
 * Pads single-digit values to two characters, so 7 becomes "07" and 10 stays "10"; an hour of 8
 * and a minute of 5 therefore render as "08:05".
 */
private fun Int.pad2(): String = if (this < 10) "0$this" else "$this"
