package com.miriria.shared

/**
 * Private, so only this file can use it; same shape as TimeRecheckUiResult.
 */
private data class UiMessage(
    val title: String,
    val message: String,
)
