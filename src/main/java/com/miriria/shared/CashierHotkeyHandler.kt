/*
 * Turns a key event into a cashier action. Checkout and park run only with an open order, a
 * positive total and no checkout in progress. Checkout only opens the confirmation.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

/** Handles cashier hotkeys; returns true when the key event was consumed. */
internal class CashierHotkeyHandler(
    private val currentOrder: PosOrderEntity?,
    private val total: Long,
    private val checkoutBusy: MutableState<Boolean>,
    private val checkoutConfirm: MutableState<Boolean>,
    private val onPark: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Unmapped keys return false, leaving the event unconsumed.
        val action = resolveCashierHotkey(event) ?: return false
        when (action) {
            CashierHotkeyAction.CHECKOUT -> {
                if (currentOrder != null && total > 0L && !checkoutBusy.value) {
                    checkoutConfirm.value = true
                }
            }

            CashierHotkeyAction.PARK -> {
                if (currentOrder != null && total > 0L && !checkoutBusy.value) onPark()
            }
        }
        // Mapped hotkeys count as consumed even when the guard skips the action.
        return true
    }
}
