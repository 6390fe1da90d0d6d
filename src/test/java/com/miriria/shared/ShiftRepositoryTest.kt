/*
 * Tests ShiftRepository as it follows the current operator: it opens a shift in the background for
 * whoever is signed in, closes the previous shift when another operator signs in, and on handover
 * returns the closed shift, whose summary covers payments and counted cash.
 */
package com.miriria.shared

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShiftRepositoryTest {
    private val db = openGuestTestDatabase()

    @After
    fun close() = db.close()

    /** The shift repository follows the operator in the background: wait for the shift of [name]. */
    private suspend fun ShiftRepository.awaitShiftOf(name: String): ShiftEntity {
        // The shift opens asynchronously, so this polls up to 100 times at 50 ms, about five
        // seconds, and throws if the named operator never gets an open shift.
        repeat(100) {
            getCurrentShift()?.takeIf { it.operatorName == name }?.let { return it }
            delay(50)
        }
        error("no open shift for $name")
    }

    @Test
    fun shiftOpensOnOperatorChangeAndIsHandedOverWithItsSummary() = runBlocking {
        val operators = CurrentOperatorState(db.operatorDao(), db.posDao())
        val shifts = ShiftRepository(db, operators)
        // A shift for the default owner operator opens before anyone signs in.
        shifts.awaitShiftOf("老板")
        val cashierId = db.operatorDao().insert(OperatorEntity(name = "小王", role = "CASHIER", pin = "1234", createdAt = 0L))
        assertTrue(operators.signIn(cashierId, "1234"))
        val cashierShift = shifts.awaitShiftOf("小王")
        // Signing in the cashier closed the owner's shift.
        assertEquals(listOf("老板"), shifts.observeClosedShifts().first().map { it.operatorName })

        // A 1 200 fen quick order is paid during the cashier's shift and shows up under CASH in
        // the summary.
        payQuickOrder(db, 1_200L)
        // handover closes the current shift with 1 300 fen of counted cash and a note, and returns
        // the closed shift.
        val closed = shifts.handover(closingFloatFen = 1_300L, note = "交班")
        val summary = shifts.getSummary(closed)

        assertEquals(cashierShift.id, closed.id)
        assertEquals(1, summary.orderCount)
        assertEquals(1_200L, summary.byMethod[PaymentMethod.CASH])
        // Expected cash is the 1 200 fen taken in cash; the counted 1 300 − 1 200 gives a
        // difference of 100 fen.
        assertEquals(1_200L to 100L, summary.cashExpectedFen to summary.floatDifferenceFen)
        // After handover a new shift opens for the same cashier.
        assertTrue(shifts.awaitShiftOf("小王").id != closed.id)
    }
}
