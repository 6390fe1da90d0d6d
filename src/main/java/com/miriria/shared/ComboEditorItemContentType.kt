package com.miriria.shared

/**
 * Turns a lazy-list index into the content type of the dish at that position.
 */
internal class ComboEditorItemContentType(
    private val contentType: (DishEntity) -> Any?,
    private val items: List<DishEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])

}
