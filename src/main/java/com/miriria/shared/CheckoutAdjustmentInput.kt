/*
 * Input for a checkout adjustment, in fen, whose defaults are a zero amount and no reason.
 */
package com.miriria.shared

data class CheckoutAdjustmentInput(
    val amountFen: Long = 0,
    val reason: CheckoutAdjustmentReason? = null,
    val note: String = "",
)
