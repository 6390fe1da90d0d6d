package com.miriria.shared

// Maps a lazy list index to the key of the item at that position.
class ComboItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Index must lie within items; index 2 yields key(items[2]).
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
