/*
 * Actions a cashier keyboard shortcut can trigger: checkout or park.
 */
package com.miriria.shared

enum class CashierHotkeyAction {
    CHECKOUT,
    PARK,
}
