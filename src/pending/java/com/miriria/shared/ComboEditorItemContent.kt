package com.miriria.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Renders one dish row with its selected quantity. Selection maps dish id to quantity, and a
 * missing id means zero.
 */
internal class ComboEditorItemContent(
    private val items: List<DishEntity>,
    private val selection: SnapshotStateMap<Long, Int>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val dish = items[index]
        // An absent entry reads as 0, which shows the single add button instead of the stepper.
        val qty = selection[dish.id] ?: 0
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.small,
            color = if (qty > 0) AppColors.primarySoft else MaterialTheme.colorScheme.surface,
            border = CardDefaults.outlinedCardBorder(),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        dish.name,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Text(
                        text = dish.priceCents.formatCents(),
                        fontSize = 12.sp,
                        color = AppColors.textSecondary,
                    )
                }
                if (qty > 0) {
                    IconButton(
                        onClick = {
                            if (qty <= 1) {
                                // At quantity 1 the entry is removed rather than set to 0, so the
                                // map keeps only dishes with a positive count.
                                selection.remove(dish.id)
                            } else {
                                // The count comes from the map read at composition. Each write
                                // changes the map, so the row recomposes and the next tap sees the
                                // new value.
                                selection[dish.id] = qty - 1
                            }
                        },
                        content = {
                            Text(
                                "−",
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        },
                    )
                    Text(
                        qty.toString(),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 6.dp),
                    )
                    IconButton(
                        onClick = { selection[dish.id] = qty + 1 },
                        content = {
                            Text(
                                "+",
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        },
                    )
                } else {
                    // The first tap stores 1, which switches this row to the − / count / +
                    // controls.
                    OutlinedButton(onClick = { selection[dish.id] = 1 }, content = { Text("+", fontWeight = FontWeight.Bold) })
                }
            }
        }
    }
}
