package com.miriria.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ComboScreenEditAction(
  private val scope: CoroutineScope,
  private val comboRepository: ComboRepository,
  private val combo: ComboDefEntity,
  private val editingItems: MutableState<List<ComboItemEntity>>,
  private val editingCombo: MutableState<ComboDefEntity>,
  private val showEditor: MutableState<Boolean>,
) : Function0<Unit> {
  public override operator fun invoke() {
    // showEditor is set last, after getItems returns, so the editor opens with this combo's items
    // and never with a stale list.
    scope.launch {
      val fullItems: List<ComboItemEntity> = comboRepository.getItems(combo.id)
      editingItems.value = fullItems
      editingCombo.value = combo
      showEditor.value = true
    }
  }
}
