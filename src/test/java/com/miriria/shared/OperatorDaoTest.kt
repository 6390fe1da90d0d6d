/*
 * Tests the operator DAO on a temp database: the ordering of the full list and soft deletion,
 * which leaves a deleted operator's row in place as inactive.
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
class OperatorDaoTest {
    private val db = openGuestTestDatabase()
    private val dao = db.operatorDao()

    @After
    fun close() = db.close()

    @Test
    fun ownerIsListedFirstAndDeletedOperatorIsOnlyDeactivated() = runBlocking {
        val cashierId = dao.insert(OperatorEntity(name = "小王", role = "CASHIER", pin = "1111", createdAt = 1L))
        dao.insert(OperatorEntity(name = "老板", role = "OWNER", pin = "2222", createdAt = 2L))
        // The owner was inserted after the cashier but comes first, so the listing is not in
        // insertion order.
        assertEquals(listOf("老板", "小王"), dao.observeAll().first().map { it.name })

        dao.delete(cashierId)
        assertEquals(listOf("老板"), dao.observeActive().first().map { it.name })
        // The row still exists after delete, with isActive false, and it no longer appears in the
        // active list.
        assertEquals(false, dao.getById(cashierId)?.isActive)
    }
}
