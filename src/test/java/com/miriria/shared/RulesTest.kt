/*
 * Plain unit tests with no database, covering price parsing and formatting, checkout adjustments,
 * and whether a table may be opened close to a reservation. All amounts are whole fen, hundredths
 * of a yuan.
 */
package com.miriria.shared

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The money, checkout-adjustment and table-opening rules that the cashier rests on. */
class RulesTest {
    @Test
    fun pricesParseAndFormatInFen() {
        // 128.5 yuan is 12 850 fen; three decimals or non-numeric text give null.
        assertEquals(12850L, parsePriceToCents("128.5"))
        assertNull(parsePriceToCents("12.345"))
        assertNull(parsePriceToCents("abc"))
        // For a negative amount the minus sign comes before the currency sign.
        assertEquals("-¥12.34", formatCents(-1234))
        // Input cleanup turns 1a2.3.45 into 12.34: the letter and the second dot are dropped and
        // decimals stop at two.
        assertEquals("12.34", sanitizeYuanInput("1a2.3.45"))
    }

    @Test
    fun adjustmentIsClampedToThePayableAndALargeOneNeedsAReason() {
        // Payable is 5 000 − 800 = 4 200 fen; an adjustment of 9 999 exceeds it, so the final
        // amount is clamped to 0 and the adjustment is flagged as large.
        val summary = checkoutAdjustmentSummary(originalAmountFen = 5000, memberDiscountFen = 800, adjustmentFen = 9999)
        assertEquals(0L, summary.finalAmountFen)
        assertTrue(summary.largeAdjustment)
        // Rounding 12 345 fen to whole yuan takes off 45 fen, leaving 12 300.
        assertEquals(45L, checkoutAdjustmentFor(CheckoutAdjustmentQuickAction.ROUND_TO_YUAN, 12345))
        // An adjustment of 1 000 fen (10 yuan) without a reason returns a message; with any
        // reason, validation returns null.
        assertEquals("少收金额达到10元及以上时，请选择原因。", validateCheckoutAdjustment(CheckoutAdjustmentInput(1000), 5000))
        assertNull(validateCheckoutAdjustment(CheckoutAdjustmentInput(1000, CheckoutAdjustmentReason.entries.first()), 5000))
    }

    @Test
    fun aTableInItsReservationProtectionAsksBeforeOpeningAndADisabledOneRefuses() {
        val table = DiningTableEntity(id = 1, name = "1号桌", suggestedGuestCount = 4, sortOrder = 1)
        // The reservation runs from 12 hours after the epoch for 7 200 000 ms, that is two hours.
        val arrival = 12 * 3_600_000L
        val reservation = ReservationEntity(
            customerName = "张三", phone = "1", partySize = 2, arrivalAt = arrival, expectedEndAt = arrival + 7_200_000L,
            tableId = 1, tableNameSnapshot = "1号桌", createdAt = 0, updatedAt = 0,
        )
        // Ten minutes before arrival the table shows RESERVED_WAITING and opening needs
        // confirmation; sixty minutes before, with the same final argument 30, opening is allowed.
        val waiting = calculateTableBoardItem(table, null, 0, listOf(reservation), arrival - 10 * 60_000L, 30)
        assertEquals(TableBoardStatus.RESERVED_WAITING, waiting.status)
        assertTrue(tableOpenDecision(waiting) is TableOpenDecision.NeedsConfirmation)
        val upcoming = calculateTableBoardItem(table, null, 0, listOf(reservation), arrival - 60 * 60_000L, 30)
        assertEquals(TableOpenDecision.Allowed, tableOpenDecision(upcoming))
        // A disabled table is blocked from opening, with a message.
        val disabled = calculateTableBoardItem(table.copy(enabled = false), null, 0, emptyList(), 0, 30)
        assertEquals(TableOpenDecision.Blocked("1号桌已停用，不能开台。"), tableOpenDecision(disabled))
    }
}
