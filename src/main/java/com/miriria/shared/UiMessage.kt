package com.miriria.shared

/**
 * Same shape as TimeRecheckUiResult.
 */
data class UiMessage(
    val title: String,
    val message: String,
)
