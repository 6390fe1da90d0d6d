/*
 * Holds ledger totals in cents, split by order source and payment method.
 */
package com.miriria.shared

data class CompleteLedgerSummary(
    val revenueCents: Long,
    val tableRevenueCents: Long,
    val quickRevenueCents: Long,
    val orderCount: Long,
    val refundCents: Long,
    val expenseCents: Long,
    val cashCents: Long,
    val wechatCents: Long,
    val alipayCents: Long,
    val balancePaymentCents: Long,
    val checkoutAdjustmentCents: Long,
) {
    /**
     * Recomputed on each read, e.g. 10000 − 500 − 2000 = 7500; it goes negative when refunds plus
     * expenses exceed revenue.
     */
    val balanceCents: Long get() = revenueCents - refundCents - expenseCents
}
