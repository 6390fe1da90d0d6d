/*
 * Maps a key event to a cashier action. The event overload reads the Ctrl or Meta state and the
 * key, then passes them to the plain overload, which decides.
 */
package com.miriria.shared

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key

fun resolveCashierHotkey(event: KeyEvent): CashierHotkeyAction? =
    resolveCashierHotkey(
        hasCtrlOrMeta = event.isCtrlPressed || event.isMetaPressed,
        key = event.key,
    )

fun resolveCashierHotkey(
    hasCtrlOrMeta: Boolean,
    key: Key,
): CashierHotkeyAction? {
    // Without Ctrl or Meta held, every key gives null, so a bare Enter or P returns no action.
    if (!hasCtrlOrMeta) return null
    return when (key) {
        Key.Enter -> CashierHotkeyAction.CHECKOUT
        Key.P -> CashierHotkeyAction.PARK
        else -> null
    }
}
