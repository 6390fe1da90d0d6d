/*
 * Tests ShiftDao: an inserted shift is the open one until closeShift records its end time, counted
 * closing cash and note, after which it appears among the closed shifts.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShiftDaoTest {
    private val db = openGuestTestDatabase()
    private val dao = db.shiftDao()

    @After
    fun close() = db.close()

    @Test
    fun closedShiftLeavesTheOpenOneAndKeepsItsCountedCash() = runBlocking {
        val id = dao.insert(ShiftEntity(operatorId = "1", operatorName = "小王", startedAt = 1_000L))
        assertEquals(id, dao.getOpenShift()?.id)

        // Closes the shift at time 2 000 with 1 300 fen of counted cash and a note.
        dao.closeShift(id, 2_000L, 1_300L, "交班")
        // After closing there is no open shift.
        assertNull(dao.getOpenShift())
        // single() fails unless exactly one closed shift comes back.
        val closed = dao.observeClosed(10).first().single()
        assertEquals(listOf<Any?>("CLOSED", 2_000L, 1_300L, "交班"), listOf(closed.status, closed.endedAt, closed.closingFloatFen, closed.note))
    }
}
