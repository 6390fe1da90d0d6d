/*
 * Plain title and message pair with the same fields as UiMessage.
 */
package com.miriria.shared

data class TimeRecheckUiResult(
    val title: String,
    val message: String,
)
