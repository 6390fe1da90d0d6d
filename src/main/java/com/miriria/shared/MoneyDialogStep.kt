package com.miriria.shared

/**
 * Steps of the money dialog, shared by the wallet dialogs and their submit helpers.
 */
internal enum class MoneyDialogStep {
    FORM,
    FINAL_CONFIRM
}
