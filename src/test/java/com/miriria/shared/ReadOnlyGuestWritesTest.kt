/*
 * Checks that repositories built with readOnlyWriteGuard throw ReadOnlyModeException on writes,
 * and that the refused writes leave nothing behind, as reads through repositories built without
 * the guard show.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadOnlyGuestWritesTest {
    private val db = openGuestTestDatabase()

    @After
    fun close() = db.close()

    /**
     * assertThrows takes only a plain lambda, so the suspending write runs inside runBlocking; the
     * test fails unless ReadOnlyModeException comes out.
     */
    private fun refused(write: suspend () -> Unit) {
        assertThrows(ReadOnlyModeException::class.java) { runBlocking { write() } }
    }

    @Test
    fun guestWritesAreRefusedWhileReadOnly() = runBlocking {
        // One write per area: members, coupons, reservations, the queue and expenses.
        refused { MemberRepository(db, readOnlyWriteGuard).save(null, "张三", "13800000001", "", "") }
        refused {
            LoyaltyRepository(db, readOnlyWriteGuard).createCoupon(
                "满30减5", CouponType.FULL_REDUCTION, 3_000L, 500L, 1000, CouponScope.ALL_MEMBERS, emptyList(), 0L, 1L, 0,
            )
        }
        refused { ReservationRepository(db, readOnlyWriteGuard).create(ReservationDraft("李四", "13800000002", 2, 1L, 2L, 1L, "")) }
        refused { QueueRepository(db, readOnlyWriteGuard).takeTicket(2, null) }
        refused { ExpenseRepository(db, readOnlyWriteGuard).save(null, ExpenseCategory.RENT, "100", "2024-01-01", "") }
        // A repository built without the guard can still read, and it finds no member saved under
        // that phone number.
        assertEquals(null, MemberRepository(db).getByPhone("13800000001"))
        // No queue ticket was stored either.
        assertEquals(emptyList<QueueTicketEntity>(), QueueRepository(db).observeActiveTickets().first())
    }
}
