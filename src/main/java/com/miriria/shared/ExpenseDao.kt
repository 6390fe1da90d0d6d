/*
 * Declares the Room queries over the expenses table: live Flow reads of one day's rows, that day's
 * total and per-category totals, range totals, and one-shot suspend lookups and writes by id.
 */
package com.miriria.shared

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * 支出 DAO。dateKey / startDate / endDate 是 yyyy-MM-dd 字符串（expenseDateKey），按字符串比较；
 * 区间查询两端都包含。
 */
@Dao
interface ExpenseDao {
    /**
     * Newest first; id DESC breaks ties when two rows share the same created_at.
     */
    @Query("SELECT * FROM expenses WHERE expense_date = :dateKey ORDER BY created_at DESC, id DESC")
    fun observeForDate(dateKey: String): Flow<List<ExpenseEntity>>

    /**
     * COALESCE makes a day with no expenses emit 0 instead of NULL.
     */
    @Query("SELECT COALESCE(SUM(amount_cents), 0) FROM expenses WHERE expense_date = :dateKey")
    fun observeTotalForDate(dateKey: String): Flow<Long>

    /**
     * Categories with no rows that day produce no entry; equal totals are ordered by category_code
     * alphabetically.
     */
    @Query(
        "SELECT category_code AS categoryCode, COALESCE(SUM(amount_cents), 0) AS totalCents FROM expenses " +
            "WHERE expense_date = :dateKey GROUP BY category_code ORDER BY totalCents DESC, category_code",
    )
    fun observeCategorySummary(dateKey: String): Flow<List<ExpenseCategorySummary>>

    /**
     * Live version of getTotalForRange: it emits again whenever the expenses table changes.
     */
    @Query("SELECT COALESCE(SUM(amount_cents), 0) FROM expenses WHERE expense_date BETWEEN :startDate AND :endDate")
    fun observeTotalForRange(startDate: String, endDate: String): Flow<Long>

    @Query("SELECT COALESCE(SUM(amount_cents), 0) FROM expenses WHERE expense_date BETWEEN :startDate AND :endDate")
    suspend fun getTotalForRange(startDate: String, endDate: String): Long

    /**
     * ABORT makes a constraint conflict throw instead of replacing a row; the result is the new
     * rowid.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(expense: ExpenseEntity): Long

    @Query("SELECT * FROM expenses WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): ExpenseEntity?

    /** Returns the number of rows changed: 0 when no row has this id. */
    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun update(expense: ExpenseEntity): Int

    /**
     * Returns how many rows were deleted: 0 when the id is absent, otherwise 1.
     */
    @Query("DELETE FROM expenses WHERE id = :id")
    suspend fun deleteById(id: Long): Int
}
