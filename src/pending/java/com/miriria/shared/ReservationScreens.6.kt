package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Status pill and action row shown beside each reservation entry.

@Composable
private fun ReservationStatusPill(
    reservation: ReservationEntity,
    compact: Boolean,
) {
    // Any status other than ARRIVED or CANCELLED, including unknown or empty values, shows as the
    // pending label.
    val (label, color) = when (reservation.status) {
        "ARRIVED" -> "已到店" to successGreen
        "CANCELLED" -> "已取消" to MaterialTheme.colorScheme.onSurfaceVariant
        else -> "待到店" to MaterialTheme.colorScheme.primary
    }
    Surface(
        shape = MaterialTheme.shapes.small,
        color = color.copy(alpha = 0.12f),
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = if (compact) 6.dp else 8.dp, vertical = 4.dp),
            color = color,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

@Composable
private fun ReservationActionRow(
    arrivalBusy: Boolean,
    onEdit: () -> Unit,
    onCancel: () -> Unit,
    onArrive: () -> Unit,
    desktop: Boolean = false,
    compact: Boolean = false,
) {
    val height = if (desktop) 40.dp else 48.dp
    // The desktop row wraps its content rather than filling the width, which keeps it compact
    // beside the entry.
    Row(
        modifier = if (desktop) Modifier else Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(if (desktop || compact) 4.dp else 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // On phones the three buttons split the row width 1.35 : 0.8 : 0.8, so the arrive button
        // gets about 46% (1.35 / 2.95). On desktop no weights apply and each button sizes to its
        // own label.
        Button(
            onClick = onArrive,
            modifier = if (desktop) Modifier.height(height) else Modifier.weight(1.35f).height(height),
            enabled = !arrivalBusy,
            contentPadding = PaddingValues(horizontal = if (desktop) 8.dp else 4.dp, vertical = 0.dp),
        ) {
            Text(if (arrivalBusy) "处理中" else "到店点餐", fontSize = if (desktop || compact) 12.sp else 13.sp, maxLines = 1)
        }
        OutlinedButton(
            onClick = onEdit,
            modifier = if (desktop) Modifier.height(height) else Modifier.weight(0.8f).height(height),
            contentPadding = PaddingValues(horizontal = if (desktop) 8.dp else 4.dp, vertical = 0.dp),
        ) {
            Text("修改", fontSize = if (desktop || compact) 12.sp else 13.sp, maxLines = 1)
        }
        TextButton(
            onClick = onCancel,
            modifier = if (desktop) Modifier.height(height) else Modifier.weight(0.8f).height(height),
            contentPadding = PaddingValues(horizontal = 2.dp, vertical = 0.dp),
        ) {
            Text("取消", color = MaterialTheme.colorScheme.error, fontSize = if (desktop || compact) 12.sp else 13.sp, maxLines = 1)
        }
    }
}
