/*
 * Stores and reads reservations in a Room database, and also counts open orders and fetches
 * enabled tables, which the reservation rules need. Plain writes run on a writer connection inside
 * performSuspending, with isReadOnly false and inTransaction true. One-shot reads use a read-only
 * connection with no transaction. The two observe methods wrap their query in createFlow over the
 * reservations table, so each emits a fresh list whenever that table changes. Every query binds
 * its arguments in placeholder order, steps the statement and closes it in a finally block. All
 * SELECT * queries share readReservations for row mapping.
 */
package com.miriria.shared

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of ReservationDao. The @Transaction default methods of the interface run
 * inside performInTransactionSuspending, so their reads and writes commit or roll back together.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class ReservationDao_Impl(
  __db: RoomDatabase,
) : ReservationDao {
  /**
   * The connection source for every method. It is set once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertReservation call.
   */
  private val __insertAdapterOfReservationEntity: EntityInsertAdapter<ReservationEntity>

  /**
   * Built once in init and reused by updateReservation. It matches the stored row by the entity's
   * id.
   */
  private val __updateAdapterOfReservationEntity: EntityDeleteOrUpdateAdapter<ReservationEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfReservationEntity = ReservationInsertAdapter()
    this.__updateAdapterOfReservationEntity = ReservationUpdateAdapter()
  }

  /**
   * Returns the row id that insertAndReturnId reports for the new row. The write runs in its own
   * transaction on a writer connection.
   */
  public override suspend fun insertReservation(reservation: ReservationEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReservationEntity.insertAndReturnId(_connection, reservation)
  }

  /**
   * Returns the number of rows updated: 1, or 0 when no row has the entity's id.
   */
  public override suspend fun updateReservation(reservation: ReservationEntity): Int = performSuspending(__db, false, true) { _connection ->
    var _result: Int = 0
    // handle returns the changed-row count for this one entity, so the sum is 0 or 1 here.
    _result += __updateAdapterOfReservationEntity.handle(_connection, reservation)
    _result
  }

  /**
   * Wraps the interface's default body in one transaction. An exception thrown anywhere inside it
   * rolls back every write the default made.
   */
  public override suspend fun createReservation(reservation: ReservationEntity): ReservationSaveResult = performInTransactionSuspending(__db) {
    super@ReservationDao_Impl.createReservation(reservation)
  }

  /**
   * Same transactional wrapping as createReservation. Any lookup and update the default performs
   * for this id see one consistent database state.
   */
  public override suspend fun updateBookedReservation(id: Long, updated: ReservationEntity): ReservationSaveResult = performInTransactionSuspending(__db) {
    super@ReservationDao_Impl.updateBookedReservation(id, updated)
  }

  /**
   * Same transactional wrapping. The default's reads and its arrival write commit or roll back
   * together.
   */
  public override suspend fun arriveReservation(id: Long, now: Long): ReservationArrivalResult = performInTransactionSuspending(__db) {
    super@ReservationDao_Impl.arriveReservation(id, now)
  }

  /**
   * Returns reservations whose time span overlaps the half-open window from startAt to endAt, in
   * any status. For a window of 1000 to 2000, a reservation from 1900 to 2100 is included. One
   * from 2000 to 2100 is not, because arrival_at < 2000 fails. One from 500 to 1000 is not either,
   * because expected_end_at > 1000 fails.
   */
  public override fun observeReservationsForDate(startAt: Long, endAt: Long): Flow<List<ReservationEntity>> {
    val _sql: String = "SELECT * FROM reservations WHERE arrival_at < ? AND expected_end_at > ? ORDER BY arrival_at, id"
    // The table list tells createFlow which table's invalidation re-runs the query. The false
    // means the query does not open a transaction.
    return createFlow(__db, false, arrayOf("reservations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // endAt fills the first placeholder and startAt the second, as in the @Query text.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startAt)
        readReservations(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike observeReservationsForDate, this checks only the arrival time and only BOOKED rows. A
   * booking arriving at exactly endAt is left out, while one arriving at startAt is kept.
   */
  public override fun observeBookedReservationsForRange(startAt: Long, endAt: Long): Flow<List<ReservationEntity>> {
    val _sql: String = "SELECT * FROM reservations WHERE status = 'BOOKED' AND arrival_at >= ? AND arrival_at < ?"
    return createFlow(__db, false, arrayOf("reservations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endAt)
        readReservations(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs a read-only query with no transaction. It yields the first mapped row, or null when no
   * row has this id.
   */
  public override suspend fun getReservation(id: Long): ReservationEntity? {
    val _sql: String = "SELECT * FROM reservations WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        readReservations(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null both when no table has this id and when the table exists but has enabled = 0.
   */
  public override suspend fun getEnabledTable(tableId: Long): DiningTableEntity? {
    val _sql: String = "SELECT * FROM dining_tables WHERE id = ? AND enabled = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, tableId)
        // Columns are resolved by name once before stepping. A missing column throws instead of
        // reading the wrong position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSuggestedGuestCount: Int = getColumnIndexOrThrow(_stmt, "suggested_guest_count")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfSectionId: Int = getColumnIndexOrThrow(_stmt, "section_id")
        val _result: DiningTableEntity?
        if (_stmt.step()) {
          // Booleans are stored as integers; any non-zero value reads as true.
          _result = DiningTableEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfName),_stmt.getLong(_columnIndexOfSuggestedGuestCount).toInt(),_stmt.getLong(_columnIndexOfEnabled).toInt() != 0,_stmt.getLong(_columnIndexOfSortOrder).toInt(),_stmt.getLong(_columnIndexOfSectionId))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The @Query names the table orders; the schema's table is pos_orders.
   */
  public override suspend fun countOpenOrdersForTable(tableId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM pos_orders WHERE table_id = ? AND status IN ('OPEN','CHECKOUT')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, tableId)
        val _result: Int
        // A COUNT(*) query without GROUP BY returns one row. The 0 branch only covers a statement
        // that yields no row at all.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countFutureBookedForTable(tableId: Long, now: Long): Int {
    // Counts BOOKED reservations on the table that have not ended by now. This includes one that
    // has already started but whose expected_end_at is still later than now.
    val _sql: String = "SELECT COUNT(*) FROM reservations WHERE table_id = ? AND status = 'BOOKED' AND expected_end_at > ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, tableId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the four columns that a ReservationConflict carries.
   */
  public override suspend fun findConflict(
    tableId: Long,
    arrivalAt: Long,
    expectedEndAt: Long,
    exceptId: Long,
  ): ReservationConflict? {
    // Finds the earliest BOOKED booking on the table that overlaps the proposed span, skipping the
    // row whose id is exceptId. For a proposal from 1800 to 1900, a booking from 1830 to 1930
    // conflicts. A booking from 1900 to 2000 does not, since 1900 < 1900 fails, so back-to-back
    // bookings are allowed. Any exceptId that matches no row turns the exclusion off.
    val _sql: String = "SELECT customer_name, arrival_at, expected_end_at, table_name_snapshot FROM reservations WHERE table_id = ? AND status = 'BOOKED' AND id != ? AND arrival_at < ? AND expected_end_at > ? ORDER BY arrival_at LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, tableId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, exceptId)
        _argIndex = 3
        // The proposed end is compared against existing arrivals, and the proposed arrival against
        // existing ends. That is why the bind order differs from the parameter order.
        _stmt.bindLong(_argIndex, expectedEndAt)
        _argIndex = 4
        _stmt.bindLong(_argIndex, arrivalAt)
        val _result: ReservationConflict?
        if (_stmt.step()) {
          // The positions 0 to 3 follow the order of the SELECT list, not the table layout.
          _result = ReservationConflict(_stmt.getText(0),_stmt.getLong(1),_stmt.getLong(2),_stmt.getText(3))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun cancelBookedReservation(id: Long, now: Long): Int {
    // Only a row still in BOOKED changes. A missing id, or one already cancelled or arrived, gives
    // 0, so repeating the call has no further effect. Both cancelled_at and updated_at receive the
    // same now.
    val _sql: String = "UPDATE reservations SET status = 'CANCELLED', cancelled_at = ?, updated_at = ? WHERE id = ? AND status = 'BOOKED'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        // After step has run the UPDATE, the change count read from the connection is the row
        // count this method returns.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markReservationArrived(id: Long, now: Long): Int {
    // Mirrors cancelBookedReservation, but sets ARRIVED and arrived_at. It returns 0 unless the
    // row was still BOOKED.
    val _sql: String = "UPDATE reservations SET status = 'ARRIVED', arrived_at = ?, updated_at = ? WHERE id = ? AND status = 'BOOKED'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every remaining row of a SELECT * FROM reservations statement, looking columns up by
   * name.
   */
  private fun readReservations(_stmt: SQLiteStatement): List<ReservationEntity> {
    // Indexes are looked up once per call, not per row. The loop below only steps and reads.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customer_name")
    val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
    val _columnIndexOfPartySize: Int = getColumnIndexOrThrow(_stmt, "party_size")
    val _columnIndexOfArrivalAt: Int = getColumnIndexOrThrow(_stmt, "arrival_at")
    val _columnIndexOfExpectedEndAt: Int = getColumnIndexOrThrow(_stmt, "expected_end_at")
    val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "table_id")
    val _columnIndexOfTableNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "table_name_snapshot")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfRemark: Int = getColumnIndexOrThrow(_stmt, "remark")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _columnIndexOfArrivedAt: Int = getColumnIndexOrThrow(_stmt, "arrived_at")
    val _columnIndexOfCancelledAt: Int = getColumnIndexOrThrow(_stmt, "cancelled_at")
    val _result: MutableList<ReservationEntity> = mutableListOf()
    while (_stmt.step()) {
      // table_id, arrived_at and cancelled_at are the nullable columns, so they are checked with
      // isNull first. Every other column is read directly.
      val _tmpTableId: Long?
      if (_stmt.isNull(_columnIndexOfTableId)) {
        _tmpTableId = null
      } else {
        _tmpTableId = _stmt.getLong(_columnIndexOfTableId)
      }
      val _tmpArrivedAt: Long?
      if (_stmt.isNull(_columnIndexOfArrivedAt)) {
        _tmpArrivedAt = null
      } else {
        _tmpArrivedAt = _stmt.getLong(_columnIndexOfArrivedAt)
      }
      val _tmpCancelledAt: Long?
      if (_stmt.isNull(_columnIndexOfCancelledAt)) {
        _tmpCancelledAt = null
      } else {
        _tmpCancelledAt = _stmt.getLong(_columnIndexOfCancelledAt)
      }
      // The arguments are positional, so their order must stay in step with ReservationEntity's
      // constructor. party_size is read as a Long and narrowed with toInt.
      _result.add(ReservationEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfCustomerName),_stmt.getText(_columnIndexOfPhone),_stmt.getLong(_columnIndexOfPartySize).toInt(),_stmt.getLong(_columnIndexOfArrivalAt),_stmt.getLong(_columnIndexOfExpectedEndAt),_tmpTableId,_stmt.getText(_columnIndexOfTableNameSnapshot),_stmt.getText(_columnIndexOfStatus),_stmt.getText(_columnIndexOfRemark),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt),_tmpArrivedAt,_tmpCancelledAt))
    }
    return _result
  }

  public companion object {
    /**
     * The list is empty because every column maps straight to Long, Int or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
