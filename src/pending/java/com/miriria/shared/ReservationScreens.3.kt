package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Body of the reservation list content. Lays out the reservations as a centered desktop
// column of rows, a tablet flow of compact cards two per row, or a phone column,
// chosen by the available width.
@Composable
private fun BoxWithConstraintsScope.ReservationListContent(
    reservations: List<ReservationEntity>,
    selectedId: Long?,
    onSelect: (ReservationEntity) -> Unit,
    onEdit: (ReservationEntity) -> Unit,
    onCancel: (ReservationEntity) -> Unit,
) {
    // The layout is chosen from the width in dp, so it changes with the window rather than the
    // device.
    when (reservationListLayout(maxWidth.value)) {
        // The nested box exists to center the column, so rows stop growing past 1280.dp and wider
        // screens get equal side margins.
        ReservationListLayout.DESKTOP -> BoxWithConstraints(
            Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopCenter,
        ) {
            Column(
                Modifier.fillMaxWidth().widthIn(max = 1280.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // An empty list draws nothing here or in the other layouts.
                reservations.forEach { item ->
                    ReservationDesktopRow(
                        entity = item,
                        selected = selectedId == item.id,
                        onSelect = { onSelect(item) },
                        onEdit = { onEdit(item) },
                        onCancel = { onCancel(item) },
                    )
                }
            }
        }
        ReservationListLayout.TABLET -> FlowRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            maxItemsInEachRow = 2,
        ) {
            // maxWidth comes from the outer constraints scope. Subtracting the 12.dp gap lets two
            // cards plus spacing fill the row exactly; at 800.dp wide each card is (800 - 12) / 2
            // = 394.dp. With an odd count, the last row holds one half-width card.
            val itemWidth = (maxWidth - 12.dp) / 2
            reservations.forEach { item ->
                ReservationCompactCard(
                    entity = item,
                    compact = false,
                    selected = selectedId == item.id,
                    onSelect = { onSelect(item) },
                    onEdit = { onEdit(item) },
                    onCancel = { onCancel(item) },
                    modifier = Modifier.width(itemWidth),
                )
            }
        }
        ReservationListLayout.PHONE -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            reservations.forEach { item ->
                ReservationCompactCard(
                    entity = item,
                    compact = true,
                    selected = selectedId == item.id,
                    onSelect = { onSelect(item) },
                    onEdit = { onEdit(item) },
                    onCancel = { onCancel(item) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
