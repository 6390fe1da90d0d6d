/*
 * Tests ExpenseRepository, which takes form input as strings (an amount in yuan and an ISO date)
 * and returns result types instead of throwing. today comes from the device date, so the tests do
 * not depend on a fixed calendar day.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpenseRepositoryTest {
    private val db = openGuestTestDatabase()
    private val expenses = ExpenseRepository(db)
    private val today = currentDeviceDate()

    @After
    fun close() = db.close()

    @Test
    fun expenseSavedAndDeleted() = runBlocking {
        // A null id saves a new expense. The yuan text "12.5" is stored as 1250 cents.
        val saved = expenses.save(null, ExpenseCategory.INGREDIENT, "12.5", today.toString(), "买菜") as ExpenseSaveResult.Saved
        assertEquals(1_250L, saved.expense.amountCents)
        assertEquals(1_250L, expenses.observeTotalForDate(today).first())

        assertEquals(ExpenseDeleteResult.Deleted, expenses.delete(saved.expense.id))
        assertEquals(emptyList<ExpenseEntity>(), expenses.observeForDate(today).first())
        // Deleting the same id again reports NotFound, not an exception.
        assertEquals(ExpenseDeleteResult.NotFound, expenses.delete(saved.expense.id))
    }

    @Test
    fun expenseDatedAfterTodayIsRefused() = runBlocking {
        // One day after the device date is the earliest date that should be refused, so it checks
        // the boundary.
        val tomorrow = today.plus(1, DateTimeUnit.DAY).toString()
        assertEquals(
            ExpenseSaveResult.ValidationError("支出日期不能晚于今天。"),
            expenses.save(null, ExpenseCategory.RENT, "100", tomorrow, ""),
        )
    }
}
