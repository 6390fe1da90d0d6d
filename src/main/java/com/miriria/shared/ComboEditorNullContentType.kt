package com.miriria.shared

/**
 * Returns null for every item, so all rows share one content type.
 */
internal object ComboEditorNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
