package com.miriria.shared

/**
 * Steps of the money dialog; private, so only this file can use it.
 */
private enum class MoneyDialogStep {
    FORM,
    FINAL_CONFIRM
}
