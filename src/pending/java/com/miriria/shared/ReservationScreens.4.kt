package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ReservationCompactCard(
    entity: ReservationEntity,
    compact: Boolean,
    modifier: Modifier,
    arrivalBusy: Boolean,
    onEdit: () -> Unit,
    onCancel: () -> Unit,
    onArrive: () -> Unit
) {
    // Exact string match: any status other than these two, unknown values included, still shows
    // the action row.
    val isCancelled = entity.status == "CANCELLED"
    val isArrived = entity.status == "ARRIVED"
    // Card padding is zeroed so the inner Column alone sets it, 10 dp compact or 12 dp otherwise.
    AppCard(modifier, compact, PaddingValues(0.dp)) {
        Column(Modifier.padding(if (compact) 10.dp else 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the name only the width left after the pill, so a long name is
                // ellipsized instead of pushing the pill off the card.
                Text(entity.customerName, fontWeight = FontWeight.Bold, fontSize = if (compact) 16.sp else 17.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                ReservationStatusPill(entity, compact)
            }
            Spacer(Modifier.height(4.dp))
            Text("${formatTime(entity.arrivalAt)} · ${entity.partySize}人 · ${durationText(entity)}", fontSize = 13.sp, maxLines = 1)
            Text(entity.tableNameSnapshot, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // The conditional is the right operand of +, so a blank remark adds nothing and leaves
            // no trailing separator: phone "123" with remark "window" shows "123 · window", with a
            // blank remark just "123".
            Text(entity.phone + if (entity.remark.isBlank()) "" else " · ${entity.remark}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Cancelled and arrived reservations offer no actions.
            if (!isCancelled && !isArrived) {
                Spacer(Modifier.height(8.dp))
                ReservationActionRow(
                    arrivalBusy = arrivalBusy,
                    onEdit = onEdit,
                    onCancel = onCancel,
                    onArrive = onArrive,
                    compact = compact
                )
            }
        }
    }
}

@Composable
private fun ReservationDesktopRow(
    entity: ReservationEntity,
    arrivalBusy: Boolean,
    onEdit: () -> Unit,
    onCancel: () -> Unit,
    onArrive: () -> Unit
) {
    val isCancelled = entity.status == "CANCELLED"
    val isArrived = entity.status == "ARRIVED"
    AppCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(0.dp)) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Fixed column widths keep time and party size aligned from row to row in a list.
            Column(Modifier.width(130.dp)) {
                Text(formatTime(entity.arrivalAt), fontWeight = FontWeight.Bold, fontSize = 20.sp)
                Text(durationText(entity), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Text("${entity.partySize}人", modifier = Modifier.width(72.dp), fontWeight = FontWeight.Bold)
            Column(Modifier.weight(1f)) {
                Text(entity.customerName, fontWeight = FontWeight.Bold)
                Text(entity.tableNameSnapshot, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(entity.phone + if (entity.remark.isBlank()) "" else " · ${entity.remark}", maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            ReservationStatusPill(entity, false)
            // Same rule as the compact card: no actions once cancelled or arrived.
            if (!isCancelled && !isArrived) {
                ReservationActionRow(
                    arrivalBusy = arrivalBusy,
                    onEdit = onEdit,
                    onCancel = onCancel,
                    onArrive = onArrive,
                    compact = false
                )
            }
        }
    }
}
