package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun BoxWithConstraintsScope.ReservationBasicFieldsContent(
    compact: Boolean,
    guestName: String,
    onGuestNameChange: (String) -> Unit,
    phone: String,
    onPhoneChange: (String) -> Unit,
    guestCount: String,
    onGuestCountChange: (String) -> Unit,
    date: String,
    onDateChange: (String) -> Unit,
    time: String,
    onTimeChange: (String) -> Unit
) {
    // maxWidth.value is the width in dp, not pixels, so the layout choice does not change with
    // screen density.
    when (reservationBasicFieldLayout(maxWidth.value, compact)) {
        // Both two-row layouts share one arrangement.
        ReservationBasicFieldLayout.WIDE_TWO_ROWS,
        ReservationBasicFieldLayout.PHONE_DENSE_TWO_ROWS -> Column(verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ReservationInput(guestName, onGuestNameChange, "顾客姓名", Modifier.weight(1f), compact)
                ReservationInput(phone, onPhoneChange, "联系电话", Modifier.weight(1f), compact)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Weights sum to 3.0, so 300dp of row width left after the gaps gives count 65dp,
                // date 145dp and time 90dp. Only this narrow slot uses the short label 人数;
                // full-width slots use 就餐人数.
                ReservationInput(guestCount, onGuestCountChange, "人数", Modifier.weight(0.65f), compact)
                ReservationInput(date, onDateChange, "日期 yyyy-MM-dd", Modifier.weight(1.45f), compact)
                ReservationInput(time, onTimeChange, "时间 HH:mm", Modifier.weight(0.9f), compact)
            }
        }
        ReservationBasicFieldLayout.PHONE_MIXED -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // This layout always uses compact inputs and 8dp spacing, whatever compact says.
                ReservationInput(guestName, onGuestNameChange, "顾客姓名", Modifier.weight(1f), true)
                ReservationInput(phone, onPhoneChange, "联系电话", Modifier.weight(1f), true)
            }
            ReservationInput(guestCount, onGuestCountChange, "就餐人数", Modifier.fillMaxWidth(), true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // 1.45 : 0.9 gives the date about 62% and the time about 38% of the row.
                ReservationInput(date, onDateChange, "日期 yyyy-MM-dd", Modifier.weight(1.45f), true)
                ReservationInput(time, onTimeChange, "时间 HH:mm", Modifier.weight(0.9f), true)
            }
        }
        ReservationBasicFieldLayout.STACKED -> Column(verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 10.dp)) {
            ReservationInput(guestName, onGuestNameChange, "顾客姓名", Modifier.fillMaxWidth(), compact)
            ReservationInput(phone, onPhoneChange, "联系电话", Modifier.fillMaxWidth(), compact)
            ReservationInput(guestCount, onGuestCountChange, "就餐人数", Modifier.fillMaxWidth(), compact)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ReservationInput(date, onDateChange, "日期 yyyy-MM-dd", Modifier.weight(1.45f), compact)
                ReservationInput(time, onTimeChange, "时间 HH:mm", Modifier.weight(0.9f), compact)
            }
        }
    }
}
