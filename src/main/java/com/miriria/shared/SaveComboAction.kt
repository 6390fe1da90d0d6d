package com.miriria.shared

import androidx.compose.runtime.MutableState

// Creates a new combo when none is being edited, otherwise updates the edited one, then closes the editor.
internal suspend fun saveComboAction(
    comboRepository: ComboRepository,
    name: String,
    items: List<ComboItemInput>,
    editingCombo: MutableState<ComboDefEntity?>,
    showEditor: MutableState<Boolean>
) {
    // A null editingCombo means the editor is creating a new combo.
    if (editingCombo.value == null) {
        comboRepository.createCombo(name, items)
    } else {
        comboRepository.updateCombo(editingCombo.value!!.id, name, items)
    }
    // The editor closes only after the repository call returns; if it throws, it stays open.
    showEditor.value = false
}
