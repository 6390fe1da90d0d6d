package com.miriria.shared

// Default per-item lambda for lazy list items: yields null for every item.
object ComboItemsNullKey : (Any?) -> Nothing? {
    /**
     * Never reads the item, so every item gets the same null result.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
