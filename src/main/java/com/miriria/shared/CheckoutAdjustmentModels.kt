/*
 * Helpers for the checkout under-charge adjustment, with all amounts in fen. checkoutAdjustmentFor
 * turns a quick action into an amount to drop. checkoutAdjustmentSummary clamps that amount
 * against the payable total and derives the final amount. validateCheckoutAdjustment returns a
 * message for the first failed check, or null if all pass. The parse and format helpers convert
 * between yuan text and fen.
 */
package com.miriria.shared

/**
 * Set at 10 yuan: at or above it, validation requires a reason and the summary sets
 * largeAdjustment.
 */
const val LARGE_CHECKOUT_ADJUSTMENT_FEN = 1_000L

// 按快捷操作计算需要少收的金额（分）
fun checkoutAdjustmentFor(action: CheckoutAdjustmentQuickAction, payableFen: Long): Long {
    // A negative payable becomes 0, so the remainder is never negative; for 1234, DROP_FEN gives 4
    // and ROUND_TO_TEN_YUAN gives 234.
    val payable = payableFen.coerceAtLeast(0)
    return when (action) {
        CheckoutAdjustmentQuickAction.DROP_FEN -> payable % 10L
        CheckoutAdjustmentQuickAction.DROP_JIAO -> payable % 100L
        CheckoutAdjustmentQuickAction.ROUND_TO_YUAN -> payable % 100L
        CheckoutAdjustmentQuickAction.ROUND_TO_TEN_YUAN -> payable % 1_000L
    }
}

fun checkoutAdjustmentSummary(
    originalAmountFen: Long,
    memberDiscountFen: Long,
    adjustmentFen: Long
): CheckoutAdjustmentSummary {
    val payableBefore = (originalAmountFen - memberDiscountFen).coerceAtLeast(0)
    // For original 5000, discount 300 and adjustment 5000: payableBefore is 4700, the adjustment
    // clamps to 4700, and the final amount is 0.
    val adjustment = adjustmentFen.coerceIn(0, payableBefore)
    return CheckoutAdjustmentSummary(
        originalAmountFen = originalAmountFen,
        memberDiscountFen = memberDiscountFen,
        payableBeforeAdjustmentFen = payableBefore,
        adjustmentFen = adjustment,
        finalAmountFen = payableBefore - adjustment,
        largeAdjustment = adjustment >= LARGE_CHECKOUT_ADJUSTMENT_FEN
    )
}

fun validateCheckoutAdjustment(input: CheckoutAdjustmentInput, payableFen: Long): String? {
    if (input.amountFen < 0) return "少收金额不能为负数。"
    if (input.amountFen > payableFen) return "少收金额不能超过当前应收金额。"
    if (input.note.length > 200) return "备注不能超过200字。"
    // The checks run in order, and only the first failure's message is returned.
    if (input.amountFen >= LARGE_CHECKOUT_ADJUSTMENT_FEN && input.reason == null) {
        return "少收金额达到10元及以上时，请选择原因。"
    }
    return null
}

fun parseCheckoutAdjustmentAmount(input: String): Long? {
    // A negative value gives null, the same as unparsable text.
    return parsePriceToCents(input.trim())?.takeIf { it >= 0 }
}

/**
 * 1205 gives "12.05" and 1200 gives "12", with no ".00".
 */
fun checkoutAdjustmentAmountInput(cents: Long): String {
    val yuan = cents / 100
    val fenPart = cents % 100
    return when {
        fenPart == 0L -> "$yuan"
        else -> "$yuan.${fenPart.toString().padStart(2, '0')}"
    }
}

/**
 * A chosen reason wins; otherwise the default label is used only for a positive amount.
 */
fun checkoutAdjustmentReasonText(input: CheckoutAdjustmentInput): String =
    input.reason?.displayName ?: if (input.amountFen > 0L) "抹零/优惠" else ""
