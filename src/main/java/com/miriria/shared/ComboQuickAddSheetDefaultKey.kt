package com.miriria.shared

/**
 * Maps every item to null, whatever the item is.
 */
private object ComboQuickAddSheetDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
