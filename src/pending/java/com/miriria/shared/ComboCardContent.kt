package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Renders one combo row: name, dish count, and edit and delete buttons whose handlers write into
 * the shared editor and delete-confirmation state.
 */
internal class ComboCardContent(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val comboRepository: ComboRepository,
    private val combo: ComboDefEntity,
    private val itemCounts: SnapshotStateMap<Long, Int>,
    private val editingItems: MutableState<List<ComboItemEntity>>,
    private val editingCombo: MutableState<ComboDefEntity?>,
    private val showEditor: MutableState<Boolean>,
    private val pendingDelete: MutableState<ComboDefEntity?>
) {
    @Composable
    fun ColumnScope.Content() {
        Row(modifier = Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(combo.name, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // A combo with no entry in itemCounts shows 0 dishes instead of failing.
                val count = itemCounts[combo.id] ?: 0
                Text("$count 个菜品", color = AppColors.textSecondary, fontSize = 13.sp)
            }
            // The handler is rebuilt only when scope, comboRepository or combo change; otherwise
            // the same instance is reused across recompositions.
            val onEdit = remember(scope, comboRepository, combo) {
                ComboScreenEditClick(scope, comboRepository, combo, editingItems, editingCombo, showEditor)
            }
            IconButton(onClick = onEdit, content = { Icon(Icons.Default.Edit, contentDescription = null) })
            // Keyed on combo alone, so a new combo yields a new handler.
            val onDelete = remember(combo) { ComboScreenDeleteClick(combo, pendingDelete) }
            IconButton(onClick = onDelete, content = { Icon(Icons.Default.Delete, contentDescription = null) })
        }
    }
}
