package com.miriria.shared

import androidx.compose.runtime.MutableState

private class ComboScreenDeleteAction(
  private val combo: ComboDefEntity,
  private val pendingDelete: MutableState<ComboDefEntity>,
) : Function0<Unit> {
  public override operator fun invoke() {
    // Only marks the combo as pending; nothing is deleted here.
    pendingDelete.value = combo
  }
}
