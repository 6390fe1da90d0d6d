/*
 * Quick under-charge choices, each turned into a fen remainder by checkoutAdjustmentFor.
 */
package com.miriria.shared

enum class CheckoutAdjustmentQuickAction(val displayName: String) {
    DROP_FEN("抹分"),
    DROP_JIAO("抹角"),
    ROUND_TO_YUAN("抹到元"),
    ROUND_TO_TEN_YUAN("抹到十元")
}
