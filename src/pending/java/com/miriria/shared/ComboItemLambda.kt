package com.miriria.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/**
 * Renders one combo row of a lazy list as a card. Every card gets the same editor, delete and
 * count state holders, so an edit or delete started from any row changes state that all rows
 * share.
 */
class ComboItemLambda(
    private val items: List<ComboDefEntity>,
    private val coroutineScope: CoroutineScope,
    private val comboRepository: ComboRepository,
    private val itemCounts: SnapshotStateMap<Long, Int>,
    private val editingItems: MutableState<MutableList<ComboItemEntity>>,
    private val editingCombo: MutableState<ComboDefEntity?>,
    private val showEditor: MutableState<Boolean>,
    private val pendingDelete: MutableState<ComboDefEntity?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an index past the end throws IndexOutOfBoundsException.
        val combo = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
            border = CardDefaults.outlinedCardBorder(),
        ) {
            ComboScreenCardContent(
                coroutineScope = coroutineScope,
                comboRepository = comboRepository,
                combo = combo,
                itemCounts = itemCounts,
                editingItems = editingItems,
                editingCombo = editingCombo,
                showEditor = showEditor,
                pendingDelete = pendingDelete,
            )
        }
    }
}
