package com.miriria.shared

/**
 * Private to this file, so only declarations in this same file can use these modes.
 */
private enum class OwnerDialogMode {
    SETUP,
    CHANGE,
    RECOVER,
}
