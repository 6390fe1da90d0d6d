package com.miriria.shared

private class ComboQuickAddSheetItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<ComboDefEntity>,
) : Function1<Int, Any?> {
  /**
   * Returns the content type of the item at index, which may be null.
   */
  public override operator fun invoke(index: Int): Any? = contentType(items[index])
}
