/*
 * Industry preset bundling a key, label, category names and products, which default to empty.
 */
package com.miriria.shared

data class IndustryPreset(
    val key: String,
    val label: String,
    val categories: List<String>,
    val products: List<PresetProduct> = emptyList()
)
