/*
 * Tests ReservationRepository: creating a reservation from a draft, returning the existing booking
 * when a draft overlaps it on the same table, checking party size, and marking arrival. Times are
 * a fixed local evening plus whole hours, and the table comes from newTable.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReservationRepositoryTest {
    private val db = openGuestTestDatabase()
    private val reservations = ReservationRepository(db)
    /**
     * Converted with the system default zone, so the reservation falls on the same local date that
     * observeReservationsForDate is asked for.
     */
    private val evening = LocalDateTime(2030, 1, 15, 18, 0).toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()
    private val hour = 3_600_000L

    @After
    fun close() = db.close()

    /**
     * Initializes the dine-in setup, adds a table and returns its id.
     */
    private suspend fun newTable(): Long {
        val pos = PosRepository(db)
        pos.initializeIfNeeded(AppConfig(BusinessMode.DINE_IN, memberEnabled = true))
        return pos.addTable("预约桌", 4)
    }

    @Test
    fun reservationMadeClashRefusedAndArrived() = runBlocking {
        // The first booking runs for two hours from the evening start.
        val draft = ReservationDraft("李四", "138 0000 0002", 4, evening, evening + 2 * hour, newTable(), "靠窗")
        val saved = reservations.create(draft) as ReservationSaveResult.Saved

        // This draft runs from one to three hours after the evening start, overlapping the first
        // booking on the same table, so Conflict carries the existing reservation.
        val clash = reservations.create(draft.copy(customerName = "王五", arrivalAt = evening + hour, expectedEndAt = evening + 3 * hour))
        assertEquals("李四", (clash as ReservationSaveResult.Conflict).reservation.customerName)
        // A party size of 0 is outside the allowed range of 1 to 99 and is rejected with a
        // message.
        assertEquals(
            ReservationSaveResult.ValidationError("就餐人数必须是1到99之间的整数。"),
            reservations.create(draft.copy(partySize = 0)),
        )

        // arrive marks the saved reservation as arrived.
        assertEquals(ReservationArrivalResult.Arrived, reservations.arrive(saved.reservationId))
        val day = reservations.observeReservationsForDate(LocalDate(2030, 1, 15)).first()
        // That day's list shows status ARRIVED and the table's name in the snapshot.
        assertEquals(listOf("ARRIVED" to "预约桌"), day.map { it.status to it.tableNameSnapshot })
    }
}
