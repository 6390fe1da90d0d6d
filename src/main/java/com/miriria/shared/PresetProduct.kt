/*
 * Immutable value pairing a category name and product name with a Long price.
 */
package com.miriria.shared

data class PresetProduct(val categoryName: String, val name: String, val priceCents: Long)
