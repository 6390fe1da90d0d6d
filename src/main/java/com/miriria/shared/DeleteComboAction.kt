/*
 * Deletes the combo held in pendingDelete through the repository, then clears it.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

internal suspend fun deleteComboAction(comboRepository: ComboRepository, pendingDelete: MutableState<ComboDefEntity?>) {
    // Throws when nothing is pending, so call this only after a combo is set.
    val combo = pendingDelete.value!!
    comboRepository.deleteCombo(combo.id)
    pendingDelete.value = null
}
