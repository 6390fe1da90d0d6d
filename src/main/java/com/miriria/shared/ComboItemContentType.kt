package com.miriria.shared

// Maps a lazy list index to the content type of the item at that position.
class ComboItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Index must lie within items; index 2 yields contentType(items[2]).
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
