/*
 * A titled section whose rows are an ordered list of string pairs.
 */
package com.miriria.shared

data class OwnerLogDetailSection(
    val title: String,
    val rows: List<Pair<String, String>>,
)
