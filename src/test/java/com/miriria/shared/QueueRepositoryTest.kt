/*
 * Covers QueueRepository's ticket flow: taking numbered tickets, calling, skipping and completing
 * them, and numbering when two takes run at the same time.
 */
package com.miriria.shared

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueueRepositoryTest {
    private val db = openGuestTestDatabase()
    private val queue = QueueRepository(db)

    @After
    fun close() = db.close()

    @Test
    fun numbersTakenCalledSkippedAndCompleted() = runBlocking {
        // The second argument is optional and may be null, as the next take shows.
        val first = queue.takeTicket(2, "靠窗")
        val second = queue.takeTicket(4, null)
        // Numbers start at 1 and count up with each take.
        assertEquals(listOf(1, 2), listOf(first.ticketNo, second.ticketNo))

        queue.callTicket(first.id)
        // The active list holds called and waiting tickets alike, here the called one first.
        assertEquals(listOf("CALLED", "WAITING"), queue.observeActiveTickets().first().map { it.status })

        queue.skipTicket(first.id)
        queue.completeTicket(second.id)
        // Skipped and completed tickets both leave the active list.
        assertEquals(emptyList<QueueTicketEntity>(), queue.observeActiveTickets().first())
        // Numbers keep counting up after tickets end.
        assertEquals(3, queue.nextTicketNo())
    }

    @Test
    fun twoTakesAtOnceGetTwoNumbers() = runBlocking {
        // Two takes are started together; each still gets a number of its own, 1 and 2 in either
        // order, which is why the numbers are compared as a set.
        val tickets = listOf(async { queue.takeTicket(2, null) }, async { queue.takeTicket(3, null) }).awaitAll()
        assertEquals(setOf(1, 2), tickets.map { it.ticketNo }.toSet())
    }
}
