package com.miriria.shared

/**
 * Private at top level, so only this file can use these modes.
 */
private enum class RefundDialogMode { DETAIL, FORM, PARTIAL_ITEM, PARTIAL_AMOUNT, FINAL_CONFIRM }
