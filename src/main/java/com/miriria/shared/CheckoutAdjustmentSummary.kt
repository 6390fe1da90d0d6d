/*
 * Output of checkoutAdjustmentSummary; finalAmountFen is payableBeforeAdjustmentFen minus the
 * clamped adjustmentFen.
 */
package com.miriria.shared

data class CheckoutAdjustmentSummary(
    val originalAmountFen: Long,
    val memberDiscountFen: Long,
    val payableBeforeAdjustmentFen: Long,
    val adjustmentFen: Long,
    val finalAmountFen: Long,
    val largeAdjustment: Boolean
)
