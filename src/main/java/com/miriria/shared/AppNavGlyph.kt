/*
 * Seven navigation glyph choices, declared from HOME through QUEUE.
 */
package com.miriria.shared

enum class AppNavGlyph {
    HOME,
    CASHIER,
    RESERVATION,
    LEDGER,
    SETTINGS,
    COMBO,
    QUEUE,
}
