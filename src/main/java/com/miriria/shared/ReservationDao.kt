/*
 * Stores reservations with Room and decides whether a table can take a booking or an arriving
 * party. createReservation and updateBookedReservation look up an enabled table and search it for
 * an overlapping BOOKED reservation with findConflict before they write. arriveReservation checks
 * status, table and open orders before it changes status. Status leaves BOOKED only through
 * UPDATEs whose WHERE clause also requires BOOKED, so repeating a cancel or an arrival changes
 * zero rows.
 */
package com.miriria.shared

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
/**
 * Owns reservation persistence and every local transaction affecting table occupancy.
 *
 * Functions marked [@Transaction] re-read current facts inside a Room transaction before writing.
 */
interface ReservationDao {
    /**
     * Returns reservations of any status whose span overlaps [startAt, endAt), so one running past
     * endAt appears in both ranges: with startAt 0 and endAt 100, a reservation from 90 to 110 is
     * included and one from 100 to 120 is not.
     */
    @Query(
        "SELECT * FROM reservations " +
            "WHERE arrival_at < :endAt AND expected_end_at > :startAt " +
            "ORDER BY arrival_at, id",
    )
    fun observeReservationsForDate(startAt: Long, endAt: Long): Flow<List<ReservationEntity>>

    @Query("SELECT * FROM reservations WHERE id = :id")
    suspend fun getReservation(id: Long): ReservationEntity?

    @Query("SELECT * FROM dining_tables WHERE id = :tableId AND enabled = 1")
    suspend fun getEnabledTable(tableId: Long): DiningTableEntity?

    @Query("SELECT COUNT(*) FROM orders WHERE table_id = :tableId AND status IN ('OPEN','CHECKOUT')")
    suspend fun countOpenOrdersForTable(tableId: Long): Int

    /**
     * Unlike the overlap query above, this matches only BOOKED rows and looks at arrival time
     * alone, so a booking that began before startAt is left out even while it is still running.
     */
    @Query("SELECT * FROM reservations WHERE status = 'BOOKED' AND arrival_at >= :startAt AND arrival_at < :endAt")
    fun observeBookedReservationsForRange(startAt: Long, endAt: Long): Flow<List<ReservationEntity>>

    @Query(
        "SELECT COUNT(*) FROM reservations " +
            "WHERE table_id = :tableId AND status = 'BOOKED' " +
            "AND expected_end_at > :now",
    )
    /**
     * Counts BOOKED reservations that have not ended by now, including one already under way.
     */
    suspend fun countFutureBookedForTable(tableId: Long, now: Long): Int

    /**
     * Detects any overlap of half-open intervals, so a booking may begin exactly when the
     * previous one ends.
     */
    @Query(
        "SELECT * FROM reservations " +
            "WHERE table_id = :tableId AND status = 'BOOKED' AND id != :exceptId " +
            "AND arrival_at < :expectedEndAt AND expected_end_at > :arrivalAt " +
            "ORDER BY arrival_at LIMIT 1",
    )
    /**
     * createReservation passes 0L as exceptId, and updateBookedReservation passes the edited row's
     * own id so the row does not conflict with itself; the earliest-arriving conflict is returned.
     */
    suspend fun findConflict(
        tableId: Long,
        arrivalAt: Long,
        expectedEndAt: Long,
        exceptId: Long,
    ): ReservationConflict?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertReservation(reservation: ReservationEntity): Long

    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun updateReservation(reservation: ReservationEntity): Int

    @Transaction
    suspend fun createReservation(reservation: ReservationEntity): ReservationSaveResult {
        // A null tableId, or a table that is missing or disabled, throws IllegalArgumentException
        // with the message, and nothing has been written yet.
        val table = requireNotNull(getEnabledTable(requireNotNull(reservation.tableId))) {
            "请选择已启用的桌台。"
        }
        val conflict = findConflict(table.id, reservation.arrivalAt, reservation.expectedEndAt, 0L)
        return if (conflict != null) {
            ReservationSaveResult.Conflict(conflict)
        } else {
            // The stored row takes the table's current name as its snapshot, and Saved carries the
            // new row id.
            ReservationSaveResult.Saved(insertReservation(reservation.copy(tableNameSnapshot = table.name)))
        }
    }

    @Transaction
    suspend fun updateBookedReservation(id: Long, updated: ReservationEntity): ReservationSaveResult {
        val current = requireNotNull(getReservation(id)) { "预约不存在。" }
        require(current.status == "BOOKED") { "已到店或已取消的预约不能修改。" }
        val table = requireNotNull(getEnabledTable(requireNotNull(updated.tableId))) { "请选择已启用的桌台。" }
        val conflict = findConflict(table.id, updated.arrivalAt, updated.expectedEndAt, id)
        if (conflict != null) return ReservationSaveResult.Conflict(conflict)
        // The copy pins id, status and createdAt and clears arrivedAt and cancelledAt, so an edit
        // cannot change a reservation's lifecycle fields; updatedAt is taken from updated as
        // given.
        val changed = updateReservation(
            updated.copy(
                id = id,
                tableNameSnapshot = table.name,
                status = "BOOKED",
                createdAt = current.createdAt,
                arrivedAt = null,
                cancelledAt = null,
            ),
        )
        // updateReservation returns the changed row count, and any count other than 1 throws
        // IllegalStateException, which rolls the transaction back.
        check(changed == 1) { "预约保存失败，请稍后重试。" }
        return ReservationSaveResult.Saved(id)
    }

    /**
     * Returns 0 for a reservation that is missing or not BOOKED and leaves it unchanged.
     */
    @Query("UPDATE reservations SET status = 'CANCELLED', cancelled_at = :now, updated_at = :now WHERE id = :id AND status = 'BOOKED'")
    suspend fun cancelBookedReservation(id: Long, now: Long): Int

    @Query("UPDATE reservations SET status = 'ARRIVED', arrived_at = :now, updated_at = :now WHERE id = :id AND status = 'BOOKED'")
    suspend fun markReservationArrived(id: Long, now: Long): Int

    @Transaction
    suspend fun arriveReservation(id: Long, now: Long): ReservationArrivalResult {
        // Checks run in this order, so a cancelled reservation on a disabled table reports
        // NotBooked rather than TableUnavailable.
        val reservation = getReservation(id) ?: return ReservationArrivalResult.NotBooked
        if (reservation.status != "BOOKED") return ReservationArrivalResult.NotBooked
        val tableId = reservation.tableId ?: return ReservationArrivalResult.TableUnavailable
        getEnabledTable(tableId) ?: return ReservationArrivalResult.TableUnavailable
        // An order in OPEN or CHECKOUT status means the table is still in use, so the arrival is
        // refused.
        if (countOpenOrdersForTable(tableId) > 0) return ReservationArrivalResult.OpenOrderExists
        return if (markReservationArrived(id, now) == 1) ReservationArrivalResult.Arrived
        else ReservationArrivalResult.NotBooked
    }
}
