package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Draws one desktop row for a reservation: the time, the guest and phone, party size,
// table, duration, the status pill and remark, and the action buttons when they apply.
@Composable
private fun ReservationDesktopRowContent(
    entity: ReservationEntity,
    isFinished: Boolean,
    isCancelled: Boolean,
    canAct: Boolean,
    onFirst: () -> Unit,
    onSecond: () -> Unit,
    onThird: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = formatTime(entity.arrivalAt),
            modifier = Modifier.width(48.dp),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
        // The weighted columns split the leftover width in the ratio 1.05 : 0.95 : 0.8, and each
        // share is then held inside its widthIn bounds.
        Column(
            modifier = Modifier
                .weight(1.05f)
                .widthIn(min = 130.dp, max = 210.dp)
        ) {
            Text(
                text = entity.customerName,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = entity.phone,
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1
            )
        }
        Text(
            text = "${entity.partySize}人",
            modifier = Modifier.width(42.dp),
            fontSize = 13.sp
        )
        // The table name may wrap to two lines; the 72dp minimum row height leaves room for that.
        Text(
            text = entity.tableNameSnapshot,
            modifier = Modifier
                .weight(0.95f)
                .widthIn(min = 110.dp, max = 210.dp),
            fontSize = 13.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = durationText(entity),
            modifier = Modifier.width(62.dp),
            fontSize = 13.sp
        )
        // The pill sits in a fixed-width box so the remark column starts at the same place in
        // every row.
        Box(
            modifier = Modifier.width(62.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            ReservationStatusPill(entity, true)
        }
        Text(
            text = entity.remark,
            modifier = Modifier
                .weight(0.8f)
                .widthIn(max = 180.dp),
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // This box keeps its fixed 218dp width even when no buttons are drawn, so the columns stay
        // aligned between active and closed rows.
        Box(
            modifier = Modifier.width(218.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            // Finished or cancelled reservations get no action buttons, but canAct does not hide
            // them; it is only passed through.
            if (!isFinished && !isCancelled) {
                ReservationActionRow(canAct, onFirst, onSecond, onThird, true)
            }
        }
    }
}
