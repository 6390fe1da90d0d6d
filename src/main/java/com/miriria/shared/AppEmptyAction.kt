/*
 * Pairs an action's label with the callback to run on click.
 */
package com.miriria.shared

data class AppEmptyAction(
    val label: String,
    val onClick: () -> Unit,
)
