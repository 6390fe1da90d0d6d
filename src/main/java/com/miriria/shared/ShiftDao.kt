/*
 * Room DAO for shift records and the money and order totals within a shift's time window. A row
 * with endedAt = 0 is the open shift, and closeShift ends it by writing a nonzero endedAt. The
 * summary queries take inclusive startAt..endAt bounds and read the payments, orders and
 * member_transactions tables directly.
 */
package com.miriria.shared

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ShiftDao {

    /**
     * closingFloatFen may be null. A nonzero endedAt takes the row out of getOpenShift and puts it
     * into observeClosed.
     */
    @Query("UPDATE shifts SET endedAt = :endedAt, closingFloatFen = :closingFloatFen, note = :note WHERE id = :id")
    suspend fun closeShift(id: Long, endedAt: Long, closingFloatFen: Long?, note: String)

    /**
     * If several rows still have endedAt 0, the most recently opened one is returned; null when
     * there are none.
     */
    @Query("SELECT * FROM shifts WHERE endedAt = 0 ORDER BY openedAt DESC LIMIT 1")
    suspend fun getOpenShift(): ShiftEntity?

    @Insert
    suspend fun insert(shift: ShiftEntity): Long

    @Update
    suspend fun update(shift: ShiftEntity)

    @Query("SELECT * FROM shifts WHERE endedAt != 0 ORDER BY openedAt DESC LIMIT :limit")
    fun observeClosed(limit: Int): Flow<List<ShiftEntity>>

    /**
     * COALESCE returns 0 for an empty window instead of null. Only status is filtered, so REFUND_
     * methods are counted too.
     */
    @Query("SELECT COALESCE(SUM(amountFen), 0) FROM payments WHERE status = 'PAID' AND paidAt BETWEEN :startAt AND :endAt")
    suspend fun grossRevenueFen(startAt: Long, endAt: Long): Long

    @Query("SELECT COUNT(*) FROM orders WHERE status = 'PAID' AND closedAt BETWEEN :startAt AND :endAt")
    suspend fun orderCount(startAt: Long, endAt: Long): Int

    /**
     * Result columns method and totalFen fill MethodTotal. Methods with no paid rows are absent,
     * not zero.
     */
    @Query("SELECT method, COALESCE(SUM(amountFen), 0) AS totalFen FROM payments WHERE status = 'PAID' AND paidAt BETWEEN :startAt AND :endAt GROUP BY method ORDER BY method")
    suspend fun paymentTotalsByMethod(startAt: Long, endAt: Long): List<MethodTotal>

    @Query("SELECT COALESCE(SUM(amountFen), 0) FROM payments WHERE status = 'PAID' AND method LIKE 'REFUND_%' AND paidAt BETWEEN :startAt AND :endAt")
    suspend fun refundTotalFen(startAt: Long, endAt: Long): Long

    @Query("SELECT method, COALESCE(SUM(amountFen), 0) AS totalFen FROM payments WHERE status = 'PAID' AND method LIKE 'REFUND_%' AND paidAt BETWEEN :startAt AND :endAt GROUP BY method ORDER BY method")
    suspend fun refundTotalsByMethod(startAt: Long, endAt: Long): List<MethodTotal>

    @Query("SELECT COALESCE(SUM(amountFen), 0) FROM member_transactions WHERE type = 'TOP_UP' AND createdAt BETWEEN :startAt AND :endAt")
    suspend fun memberTopUpTotalFen(startAt: Long, endAt: Long): Long
}
