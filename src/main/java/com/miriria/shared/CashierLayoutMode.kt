/*
 * The three cashier layout modes: phone, tablet and desktop.
 */
package com.miriria.shared

enum class CashierLayoutMode {
    PHONE,
    TABLET,
    DESKTOP,
}
