package com.miriria.shared

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Handles cashier hotkeys; returns true when the key event was consumed. */
internal class CashierHotkeyHandler(
    private val currentOrder: PosOrderEntity?,
    private val total: Long,
    private val scope: CoroutineScope,
    private val checkoutBusy: MutableState<Boolean>,
    private val checkoutConfirm: MutableState<Boolean>,
    private val orderRepository: OrderRepository,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Keys that map to no hotkey return false, so other handlers still receive them.
        val action = resolveCashierHotkey(event) ?: return false
        when (action) {
            CashierHotkeyAction.CHECKOUT -> {
                // Checkout and park share one guard: an order exists, its total is above zero, and
                // no checkout is running. Checkout only opens the confirmation.
                if (currentOrder != null && total > 0L && !checkoutBusy.value) {
                    checkoutConfirm.value = true
                }
            }

            CashierHotkeyAction.PARK -> {
                if (currentOrder != null && total > 0L && !checkoutBusy.value) {
                    scope.launch {
                        orderRepository.parkOrder(currentOrder.id)
                    }
                }
            }
        }
        // A recognised hotkey is consumed even when its guard blocks the action.
        return true
    }
}
