/*
 * Stores shift rows and computes the sales figures for a shift's time window. Inserts and updates
 * go through two Room adapters that share one binder for the ten shift columns, and every shift
 * read maps rows back through one reader that finds columns by name. Each aggregate method hands
 * its SQL and the window bounds to one of two helpers, which bind startAt and endAt and return
 * either one number or per-method totals. Writes run in a transaction on a writable connection,
 * reads on a read-only one without a transaction, and observeClosed re-runs its query whenever the
 * shifts table changes.
 */
package com.miriria.shared

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of ShiftDao. The @Query texts name tables and columns the schema does not
 * have (payments, orders, member_transactions, endedAt, openedAt, ...); the statements here read
 * the schema's: shifts.started_at/ended_at (NULL while the shift is open), pos_order_payments of
 * settled pos_orders by paid_at, order_refunds with their order_refund_splits by refunded_at, and
 * TOP_UP rows of member_wallet_transactions.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class ShiftDao_Impl(
  __db: RoomDatabase,
) : ShiftDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert call; it supplies the SQL and binds each entity.
   */
  private val __insertAdapterOfShiftEntity: EntityInsertAdapter<ShiftEntity>

  /**
   * Binds the ten SET values plus the WHERE key, so each update statement has eleven parameters.
   */
  private val __updateAdapterOfShiftEntity: EntityDeleteOrUpdateAdapter<ShiftEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfShiftEntity = object : EntityInsertAdapter<ShiftEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid; for example, an
      // entity with id 0 gets a new id, while id 7 is stored as 7. OR ABORT makes a constraint
      // conflict fail the statement with an exception.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `shifts` (`id`,`operator_id`,`operator_name`,`role`,`started_at`,`ended_at`,`status`,`opening_float_fen`,`closing_float_fen`,`note`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ShiftEntity) {
        bindShift(statement, entity)
      }
    }
    this.__updateAdapterOfShiftEntity = object : EntityDeleteOrUpdateAdapter<ShiftEntity>() {
      // The row's own id is written back into `id`, so a matching row keeps its key.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `shifts` SET `id` = ?,`operator_id` = ?,`operator_name` = ?,`role` = ?,`started_at` = ?,`ended_at` = ?,`status` = ?,`opening_float_fen` = ?,`closing_float_fen` = ?,`note` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ShiftEntity) {
        bindShift(statement, entity)
        // Parameter 11 is the WHERE key, placed after the ten values bound by bindShift.
        statement.bindLong(11, entity.id)
      }
    }
  }

  /**
   * Binds the ten columns in table order; insert and update share it.
   */
  private fun bindShift(statement: SQLiteStatement, entity: ShiftEntity) {
    // The indexes 1 to 10 must follow the column order of both the INSERT and the UPDATE text.
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.operatorId)
    statement.bindText(3, entity.operatorName)
    statement.bindText(4, entity.role)
    statement.bindLong(5, entity.startedAt)
    // A null endedAt is stored as SQL NULL, and that NULL is what getOpenShift treats as an open
    // shift.
    val _tmpEndedAt: Long? = entity.endedAt
    if (_tmpEndedAt == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpEndedAt)
    }
    statement.bindText(7, entity.status)
    statement.bindLong(8, entity.openingFloatFen)
    val _tmpClosingFloatFen: Long? = entity.closingFloatFen
    if (_tmpClosingFloatFen == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpClosingFloatFen)
    }
    statement.bindText(10, entity.note)
  }

  /**
   * Returns the rowid of the new row, which is the generated id when the entity's id was 0.
   */
  public override suspend fun insert(shift: ShiftEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfShiftEntity.insertAndReturnId(_connection, shift)
  }

  /**
   * The affected-row count from handle is dropped, so an id with no row changes nothing and raises
   * no error.
   */
  public override suspend fun update(shift: ShiftEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfShiftEntity.handle(_connection, shift)
  }

  /**
   * Also sets status to CLOSED, so the row agrees with ended_at.
   */
  public override suspend fun closeShift(
    id: Long,
    endedAt: Long,
    closingFloatFen: Long?,
    note: String,
  ) {
    // Only the row with this id is touched; if no row has that id, nothing changes and no error is
    // raised.
    val _sql: String = "UPDATE shifts SET ended_at = ?, status = 'CLOSED', closing_float_fen = ?, note = ? WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, endedAt)
        _argIndex = 2
        // A null closing float is stored as NULL, not as 0.
        if (closingFloatFen == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, closingFloatFen)
        }
        _argIndex = 3
        _stmt.bindText(_argIndex, note)
        _argIndex = 4
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getOpenShift(): ShiftEntity? {
    // If more than one row has no ended_at, the one started most recently is returned.
    val _sql: String = "SELECT * FROM shifts WHERE ended_at IS NULL ORDER BY started_at DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // An empty result gives null, meaning no shift is open.
        readShifts(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeClosed(limit: Int): Flow<List<ShiftEntity>> {
    // The limit is bound as a 64-bit integer; in SQLite a negative LIMIT returns every matching
    // row.
    val _sql: String = "SELECT * FROM shifts WHERE ended_at IS NOT NULL ORDER BY started_at DESC LIMIT ?"
    // The query re-runs after writes to the shifts table, so closeShift and update both send a new
    // list downstream.
    return createFlow(__db, false, arrayOf("shifts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        readShifts(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Payments of orders settled in the window, whatever refunds followed.
   */
  public override suspend fun grossRevenueFen(startAt: Long, endAt: Long): Long = queryLong(
    "SELECT COALESCE(SUM(s.amount_fen), 0) FROM pos_order_payments s INNER JOIN pos_orders o ON o.id = s.order_id " +
        "WHERE o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND o.paid_at BETWEEN ? AND ?", startAt, endAt)

  /**
   * Uses the same status and paid_at filter as grossRevenueFen, so it counts exactly the orders
   * whose payments that method sums. BETWEEN includes both ends: with a window of 1000 to 2000, an
   * order paid at 2000 is counted.
   */
  public override suspend fun orderCount(startAt: Long, endAt: Long): Int = queryLong(
    "SELECT COUNT(*) FROM pos_orders WHERE status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND paid_at BETWEEN ? AND ?",
    startAt, endAt).toInt()

  /**
   * Methods with no payment in the window have no entry. Rows come out in ascending method order.
   */
  public override suspend fun paymentTotalsByMethod(startAt: Long, endAt: Long): List<MethodTotal> = queryMethodTotals(
    "SELECT s.payment_method, COALESCE(SUM(s.amount_fen), 0) FROM pos_order_payments s INNER JOIN pos_orders o ON o.id = s.order_id " +
        "WHERE o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND o.paid_at BETWEEN ? AND ? GROUP BY s.payment_method ORDER BY s.payment_method",
    startAt, endAt)

  /**
   * Selects refunds by refunded_at alone. A refund made in this window is counted here even if its
   * order was paid in an earlier window.
   */
  public override suspend fun refundTotalFen(startAt: Long, endAt: Long): Long = queryLong(
    "SELECT COALESCE(SUM(refund_amount_fen), 0) FROM order_refunds WHERE refunded_at BETWEEN ? AND ?", startAt, endAt)

  /**
   * Keyed by the refunded payment method (CASH, WECHAT, ...), the same keys as the payments.
   */
  public override suspend fun refundTotalsByMethod(startAt: Long, endAt: Long): List<MethodTotal> = queryMethodTotals(
    "SELECT rs.payment_method, COALESCE(SUM(rs.amount_fen), 0) FROM order_refund_splits rs INNER JOIN order_refunds r ON r.id = rs.refund_id " +
        "WHERE r.refunded_at BETWEEN ? AND ? GROUP BY rs.payment_method ORDER BY rs.payment_method",
    startAt, endAt)

  /**
   * Sums only rows whose business_type is TOP_UP, using the signed amount_delta_fen of each.
   */
  public override suspend fun memberTopUpTotalFen(startAt: Long, endAt: Long): Long = queryLong(
    "SELECT COALESCE(SUM(amount_delta_fen), 0) FROM member_wallet_transactions WHERE business_type = 'TOP_UP' AND created_at BETWEEN ? AND ?",
    startAt, endAt)

  /**
   * Runs a one-row aggregate with startAt and endAt bound to its two placeholders.
   */
  private suspend fun queryLong(_sql: String, startAt: Long, endAt: Long): Long = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    // The statement is closed in the finally block even when binding or stepping throws.
    try {
      _stmt.bindLong(1, startAt)
      _stmt.bindLong(2, endAt)
      // An aggregate with no GROUP BY always yields one row, and COALESCE turns an empty SUM into
      // 0. The 0L fallback covers a statement that returns no row.
      if (_stmt.step()) _stmt.getLong(0) else 0L
    } finally {
      _stmt.close()
    }
  }

  /**
   * The SQL must select the method as column 0 and the amount as column 1, with two placeholders
   * for the window.
   */
  private suspend fun queryMethodTotals(_sql: String, startAt: Long, endAt: Long): List<MethodTotal> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, startAt)
      _stmt.bindLong(2, endAt)
      val _result: MutableList<MethodTotal> = mutableListOf()
      // One MethodTotal per grouped row; no matching rows gives an empty list.
      while (_stmt.step()) {
        _result.add(MethodTotal(_stmt.getText(0), _stmt.getLong(1)))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads every remaining row of a prepared statement; the caller prepares, binds and closes it.
   */
  private fun readShifts(_stmt: SQLiteStatement): List<ShiftEntity> {
    // Indexes are looked up by name once, before stepping, so the column order of SELECT * does
    // not matter; a missing column throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfOperatorId: Int = getColumnIndexOrThrow(_stmt, "operator_id")
    val _columnIndexOfOperatorName: Int = getColumnIndexOrThrow(_stmt, "operator_name")
    val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
    val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "started_at")
    val _columnIndexOfEndedAt: Int = getColumnIndexOrThrow(_stmt, "ended_at")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfOpeningFloatFen: Int = getColumnIndexOrThrow(_stmt, "opening_float_fen")
    val _columnIndexOfClosingFloatFen: Int = getColumnIndexOrThrow(_stmt, "closing_float_fen")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _result: MutableList<ShiftEntity> = mutableListOf()
    while (_stmt.step()) {
      // The two nullable columns are checked with isNull first, so NULL becomes null instead of 0.
      val _tmpEndedAt: Long? = if (_stmt.isNull(_columnIndexOfEndedAt)) null else _stmt.getLong(_columnIndexOfEndedAt)
      val _tmpClosingFloatFen: Long? = if (_stmt.isNull(_columnIndexOfClosingFloatFen)) null else _stmt.getLong(_columnIndexOfClosingFloatFen)
      _result.add(ShiftEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfOperatorId),_stmt.getText(_columnIndexOfOperatorName),_stmt.getText(_columnIndexOfRole),_stmt.getLong(_columnIndexOfStartedAt),_tmpEndedAt,_stmt.getText(_columnIndexOfStatus),_stmt.getLong(_columnIndexOfOpeningFloatFen),_tmpClosingFloatFen,_stmt.getText(_columnIndexOfNote)))
    }
    return _result
  }

  public companion object {
    /**
     * ShiftDao_Impl uses no type converters, so the list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
