package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Grid of table buttons whose width is split evenly over the available width;
// the selected table is shown as a filled button, the others as outlined ones.
@Composable
private fun BoxWithConstraintsScope.reservationTableOptionsContent(
    compact: Boolean,
    preferredWideColumns: Int,
    tables: List<DiningTableEntity>,
    selectedId: Long?,
    onSelect: (Long) -> Unit
) {
    val itemCount = reservationSelectionColumnCount(maxWidth.value, compact, preferredWideColumns)
    val spacing = 8.dp
    // The gaps are subtracted before dividing so that the items and gaps fill exactly maxWidth.
    // For example, 400dp with 3 columns gives (400 - 2 × 8) / 3 = 128dp per button.
    val itemWidth = (maxWidth - spacing * (itemCount - 1)) / itemCount
    // maxItemsInEachRow matches the count used for the width, so a row never holds more buttons
    // than were sized to fit.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalArrangement = Arrangement.spacedBy(spacing),
        maxItemsInEachRow = itemCount
    ) {
        tables.forEach { table ->
            val selected = selectedId == table.id
            // Both button styles share this modifier, so selecting a table changes only its fill,
            // never its size or the grid layout.
            val modifier = Modifier
                .width(itemWidth)
                .heightIn(min = 48.dp)
            if (selected) {
                Button(
                    onClick = { onSelect(table.id) },
                    modifier = modifier
                ) {
                    // Long names wrap to at most two lines inside the fixed button width.
                    Text(table.name, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, maxLines = 2)
                }
            } else {
                OutlinedButton(
                    onClick = { onSelect(table.id) },
                    modifier = modifier
                ) {
                    Text(table.name, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, maxLines = 2)
                }
            }
        }
    }
}

/**
 * Every feedback is styled with the error colours, whatever its title or message.
 */
@Composable
private fun ReservationSaveFeedbackCard(feedback: ReservationSaveFeedback) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.errorContainer
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = feedback.title,
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = feedback.message,
                color = MaterialTheme.colorScheme.onErrorContainer,
                fontSize = 14.sp
            )
        }
    }
}
