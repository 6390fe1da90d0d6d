package com.miriria.shared

/**
 * The modes of the owner PIN dialog.
 */
enum class OwnerDialogMode {
    SETUP,
    CHANGE,
    RECOVER,
}
