package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Durations in minutes, in display order.
 */
private val reservationDurations = listOf(60, 90, 120, 180)

@Composable
private fun ReservationInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier,
    compact: Boolean,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label, maxLines = 1) },
        singleLine = true,
        modifier = modifier.defaultMinSize(
            minHeight = formDialogSingleLineMinHeightDp(
                if (compact) AppWindowClass.PHONE else AppWindowClass.TABLET,
            ).dp,
        ),
    )
}

/** Lays out the reservation duration choices in a wrapping grid sized to the available width. */
@Composable
private fun ReservationDurationOptions(
    duration: Int,
    compact: Boolean,
    onSelect: (Int) -> Unit,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val columns = reservationDurationColumnCount(maxWidth.value, compact)
        val gap = 8.dp
        // Width per item so that exactly `columns` items and their gaps fill a row, e.g. 400dp
        // with 3 columns gives (400 - 16) / 3 = 128dp. Assumes `columns` is at least 1.
        val itemWidth = (maxWidth - gap * (columns - 1)) / columns
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalArrangement = Arrangement.spacedBy(gap),
            maxItemsInEachRow = columns,
        ) {
            // Selection is an exact match, so a `duration` outside this list leaves every option
            // unselected.
            reservationDurations.forEach { minutes ->
                val selected = duration == minutes
                // Keyed on `onSelect` and `minutes` so each button keeps the same click lambda
                // across recompositions.
                val onClick = remember(onSelect, minutes) { { onSelect(minutes) } }
                val itemModifier = Modifier
                    .width(itemWidth)
                    .heightIn(min = 48.dp)
                // Selected and unselected options share one modifier and padding, so switching
                // style never changes their size.
                if (selected) {
                    Button(
                        onClick = onClick,
                        modifier = itemModifier,
                        contentPadding = PaddingValues(horizontal = if (compact) 4.dp else 16.dp),
                    ) {
                        Text(formatReservationDuration(minutes), textAlign = TextAlign.Center, maxLines = 1)
                    }
                } else {
                    OutlinedButton(
                        onClick = onClick,
                        modifier = itemModifier,
                        contentPadding = PaddingValues(horizontal = if (compact) 4.dp else 16.dp),
                    ) {
                        Text(formatReservationDuration(minutes), textAlign = TextAlign.Center, maxLines = 1)
                    }
                }
            }
        }
    }
}

@Composable
private fun ReservationTableOptions(
    tables: List<DiningTableEntity>,
    selectedTableId: Long?,
    compact: Boolean,
    preferredWideColumns: Int,
    onSelect: (Long?) -> Unit,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val itemMinHeight = 52.dp
        val columns = reservationTableColumnCount(
            availableWidthDp = maxWidth.value,
            compact = compact,
            preferredWideColumns = preferredWideColumns,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            maxItemsInEachRow = columns,
        ) {
            // Same split as the duration grid: 8dp gaps between `columns` equal-width items, so
            // `maxItemsInEachRow` and the widths agree.
            val itemWidth = (maxWidth - 8.dp * (columns - 1)) / columns
            val itemModifier = Modifier
                .width(itemWidth)
                .heightIn(min = itemMinHeight)
            val padding = PaddingValues(
                horizontal = if (compact) 4.dp else 8.dp,
                vertical = 10.dp,
            )
            // The "no table" choice always comes first and is highlighted whenever no table id is
            // selected.
            if (selectedTableId == null) {
                Button(
                    onClick = { onSelect(null) },
                    modifier = itemModifier,
                    contentPadding = padding,
                ) { Text("Без стола", textAlign = TextAlign.Center) }
            } else {
                OutlinedButton(
                    onClick = { onSelect(null) },
                    modifier = itemModifier,
                    contentPadding = padding,
                ) { Text("Без стола", textAlign = TextAlign.Center) }
            }
            tables.forEach { table ->
                val selected = selectedTableId == table.id
                val onClick = remember(onSelect, table.id) { { onSelect(table.id) } }
                // Occupied tables are disabled, so they cannot be picked. A table that is already
                // selected and then becomes occupied still shows as selected.
                val isBusy = table.status == DiningTableStatus.OCCUPIED
                val statusLabel = diningTableStatusLabel(table)
                // The status goes on a second line only when it has text, so free tables carry no
                // trailing newline.
                val suffix = if (statusLabel.isBlank()) "" else "\n$statusLabel"
                val text = "${table.tableNumber} • ${table.seats} мест$suffix"
                if (selected) {
                    Button(
                        onClick = onClick,
                        modifier = itemModifier,
                        enabled = !isBusy,
                        contentPadding = padding,
                    ) {
                        Text(text, textAlign = TextAlign.Center)
                    }
                } else {
                    OutlinedButton(
                        onClick = onClick,
                        modifier = itemModifier,
                        enabled = !isBusy,
                        contentPadding = padding,
                    ) {
                        Text(text, textAlign = TextAlign.Center)
                    }
                }
            }
        }
    }
}
