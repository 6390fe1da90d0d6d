/*
 * Tests ReservationDao with one section and one table: a booked reservation is created, moved to a
 * later time, listed, counted as future for its table, and then cancelled, where only the first
 * cancel changes a row.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReservationDaoTest {
    private val db = openGuestTestDatabase()
    private val dao = db.reservationDao()

    @After
    fun close() = db.close()

    @Test
    fun bookedReservationIsMovedThenCancelledOnce() = runBlocking {
        val sectionId = db.posDao().insertTableSection(TableSectionEntity(name = "大厅", sortOrder = 1))
        val tableId = db.posDao().insertTable(DiningTableEntity(name = "A1", suggestedGuestCount = 4, sortOrder = 1, sectionId = sectionId))
        // The table name snapshot starts empty; the listing below shows A1, taken from the table.
        val booking = ReservationEntity(customerName = "李四", phone = "1380", partySize = 2, arrivalAt = 1_000L, expectedEndAt = 2_000L,
            tableId = tableId, tableNameSnapshot = "", createdAt = 0L, updatedAt = 0L)
        // The cast fails the test unless the create returned Saved.
        val id = (dao.createReservation(booking) as ReservationSaveResult.Saved).reservationId

        // Updating a booked reservation returns Saved with the same id.
        assertEquals(ReservationSaveResult.Saved(id), dao.updateBookedReservation(id, booking.copy(arrivalAt = 3_000L, expectedEndAt = 4_000L)))
        assertEquals(listOf("A1" to 3_000L), dao.observeBookedReservationsForRange(0L, 5_000L).first().map { it.tableNameSnapshot to it.arrivalAt })
        // Asked at 3 500, the reservation running from 3 000 to 4 000 still counts for the table.
        assertEquals(1, dao.countFutureBookedForTable(tableId, 3_500L))

        assertEquals(1, dao.cancelBookedReservation(id, 500L))
        // A second cancel finds no booked row and changes nothing, and the cancel time stays 500
        // from the first cancel.
        assertEquals(0, dao.cancelBookedReservation(id, 600L))
        // Once cancelled, the reservation no longer counts for the table.
        assertEquals(0, dao.countFutureBookedForTable(tableId, 0L))
        assertEquals("CANCELLED" to 500L, dao.getReservation(id)?.let { it.status to it.cancelledAt })
    }
}
