package com.miriria.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlin.time.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

@Composable
private fun DateInputDialog(
    date: LocalDate,
    onDismiss: () -> Unit,
    onConfirm: (LocalDate) -> Unit
) {
    var text by remember { mutableStateOf(date.toString()) }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("输入日期") },
        text = {
            Column {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = { Text("日期") }
                )
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { Button(onClick = { runCatching { LocalDate.parse(text.trim()) }.onSuccess(onConfirm).onFailure { error = "请输入有效日期，例如 2026-07-27。" } }) { Text("确定") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

@Composable
private fun EmptyReservationCard(onAdd: () -> Unit) {
    AppEmptyState("当天暂无预约", "点下面的按钮，登记顾客、到店时间和桌台。", action = AppEmptyAction("新增预约", onAdd))
}

internal fun reservationListLayout(availableWidthDp: Float): ReservationListLayout = when {
    // Widest threshold first; reordering would let 900 and above match TABLET.
    availableWidthDp >= 900f -> ReservationListLayout.DESKTOP
    availableWidthDp >= 600f -> ReservationListLayout.TABLET
    else -> ReservationListLayout.PHONE
}

internal fun reservationBasicFieldLayout(availableWidthDp: Float, compact: Boolean): ReservationBasicFieldLayout = when {
    // Each branch tests the compact flag, so a non-compact width under 500 goes straight to
    // STACKED.
    !compact && availableWidthDp >= 500f -> ReservationBasicFieldLayout.WIDE_TWO_ROWS
    compact && availableWidthDp >= 350f -> ReservationBasicFieldLayout.PHONE_DENSE_TWO_ROWS
    compact && availableWidthDp >= 280f -> ReservationBasicFieldLayout.PHONE_MIXED
    else -> ReservationBasicFieldLayout.STACKED
}

internal fun formatReservationDuration(minutes: Int): String = when {
    // Checked before the whole-hour rule because 90 is not a multiple of 60; other part-hour
    // values such as 150 stay in minutes.
    minutes == 90 -> "1.5小时"
    // The positive guard keeps 0 out of this branch, so it shows as minutes.
    minutes > 0 && minutes % 60 == 0 -> "${minutes / 60}小时"
    else -> "${minutes}分钟"
}

internal fun reservationDurationColumnCount(availableWidthDp: Float, compact: Boolean): Int = when {
    compact && availableWidthDp >= 360f -> 4
    compact -> 2
    else -> reservationSelectionColumnCount(availableWidthDp, false, 4)
}

internal fun reservationPreferredTableColumns(windowClass: AppWindowClass): Int = when (windowClass) {
    AppWindowClass.PHONE -> 2
    AppWindowClass.TABLET -> 4
    AppWindowClass.DESKTOP -> 5
}

internal fun reservationRowCount(itemCount: Int, columns: Int): Int {
    if (itemCount <= 0) return 0
    // Ceiling division, so a partly filled last row still counts: 7 items in 3 columns gives (7 +
    // 2) / 3 = 3 rows. Columns must be positive, or this divides by zero.
    return (itemCount + columns - 1) / columns
}

/**
 * Uses the device's default time zone, so the date follows local time.
 */
private fun currentLocalDate(): LocalDate =
    Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
