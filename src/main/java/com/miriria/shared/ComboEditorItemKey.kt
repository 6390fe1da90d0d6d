package com.miriria.shared

/**
 * Turns a lazy-list index into the key of the dish at that position.
 */
internal class ComboEditorItemKey(
    private val key: (DishEntity) -> Any?,
    private val items: List<DishEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])

}
