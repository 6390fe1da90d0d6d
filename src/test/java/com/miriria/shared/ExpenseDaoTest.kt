/*
 * Tests the expense DAO on a temp database. Three expenses are inserted over two days and one is
 * updated, then totals are read per category, per inclusive date range and per day, and finally a
 * row is deleted.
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
class ExpenseDaoTest {
    private val db = openGuestTestDatabase()
    private val dao = db.expenseDao()

    @After
    fun close() = db.close()

    @Test
    fun expensesAreSummedByCategoryAndOverAnInclusiveDateRange() = runBlocking {
        dao.insert(ExpenseEntity(amountCents = 1_000L, categoryCode = "RENT", expenseDate = "2030-01-01", createdAt = 0L, updatedAt = 0L))
        dao.insert(ExpenseEntity(amountCents = 300L, categoryCode = "INGREDIENT", expenseDate = "2030-01-02", createdAt = 0L, updatedAt = 0L))
        val id = dao.insert(ExpenseEntity(amountCents = 200L, categoryCode = "INGREDIENT", expenseDate = "2030-01-02", createdAt = 0L, updatedAt = 0L))

        // The update changes the third expense from 200 to 250 cents and reports one changed row.
        assertEquals(1, dao.update(requireNotNull(dao.getById(id)).copy(amountCents = 250L)))
        // For 2030-01-02 only INGREDIENT rows exist: 300 + 250 = 550.
        assertEquals(listOf(ExpenseCategorySummary("INGREDIENT", 550L)), dao.observeCategorySummary("2030-01-02").first())
        // Both ends of the range count: 1000 on the 1st plus 550 on the 2nd gives 1550.
        assertEquals(1_550L, dao.getTotalForRange("2030-01-01", "2030-01-02"))
        assertEquals(550L, dao.observeTotalForRange("2030-01-02", "2030-01-31").first())
        assertEquals(1, dao.deleteById(id))
        // After the 250 row is deleted, only the 300 row remains on that day.
        assertEquals(300L, dao.observeTotalForDate("2030-01-02").first())
    }
}
