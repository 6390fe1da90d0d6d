package com.miriria.shared

private class ComboQuickAddSheetItemKey(
  private val key: (Any?) -> Any,
  private val items: List<ComboDefEntity>,
) : Function1<Int, Any> {
  /**
   * Throws if index is outside items, so items must match the list's size.
   */
  public override operator fun invoke(index: Int): Any = key(items[index])
}
