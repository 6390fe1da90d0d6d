/*
 * Implements the owner operation log DAO against a RoomDatabase, with one write path and two read
 * paths over owner_operation_logs. Inserts go through an adapter created once in init, which binds
 * all eighteen entity fields by position into an INSERT OR IGNORE statement run inside a write
 * transaction. Both reads wrap a prepared SELECT in a Room flow that watches that table, map each
 * row back into an OwnerOperationLogEntity in the same field order, and close the statement after
 * every run. Each column is written and read as a plain integer or text value, with booleans as 0
 * or 1 and amount_fen as a nullable integer.
 */
package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class OwnerOperationLogDao_Impl(
  __db: RoomDatabase,
) : OwnerOperationLogDao {
  /**
   * Shared by the insert transaction and by both flows, which use it to learn when
   * owner_operation_logs has changed.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert; its bind order must stay in step with the
   * column list in its SQL.
   */
  private val __insertAdapterOfOwnerOperationLogEntity: EntityInsertAdapter<OwnerOperationLogEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfOwnerOperationLogEntity = object : EntityInsertAdapter<OwnerOperationLogEntity>() {
      // nullif(?, 0) turns an entity id of 0 into NULL, so a new log left at id 0 is written
      // without an explicit key. Any other id is inserted as given, and OR IGNORE silently drops
      // the row if it conflicts with an existing one.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `owner_operation_logs` (`id`,`operated_at`,`operation_type`,`result`,`target_type`,`target_id`,`target_summary`,`amount_fen`,`reason`,`note_summary`,`platform`,`app_version`,`verified_by_pin`,`used_recovery_code`,`operator_id`,`operator_name`,`failure_code`,`business_key`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 18 follow the column list in createQuery exactly; moving a column there
      // without moving its bind here would write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: OwnerOperationLogEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.operatedAt)
        statement.bindText(3, entity.operationType)
        statement.bindText(4, entity.result)
        statement.bindText(5, entity.targetType)
        statement.bindText(6, entity.targetId)
        statement.bindText(7, entity.targetSummary)
        // amount_fen is the only nullable column written, so a missing amount is stored as SQL
        // NULL rather than 0, keeping "no amount" apart from a zero amount.
        val _tmpAmountFen: Long? = entity.amountFen
        if (_tmpAmountFen == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpAmountFen)
        }
        statement.bindText(9, entity.reason)
        statement.bindText(10, entity.noteSummary)
        statement.bindText(11, entity.platform)
        statement.bindText(12, entity.appVersion)
        // Booleans are stored as integers, with true as 1 and false as 0; the readers below turn
        // them back by testing for non-zero.
        val _tmp: Int = if (entity.verifiedByPin) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        val _tmp_1: Int = if (entity.usedRecoveryCode) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
        statement.bindText(15, entity.operatorId)
        statement.bindText(16, entity.operatorName)
        statement.bindText(17, entity.failureCode)
        statement.bindText(18, entity.businessKey)
      }
    }
  }

  /**
   * Returns the row id from the adapter. Under IGNORE, Room reports a skipped row as -1 rather
   * than throwing, so the result is the only sign of whether the log was stored.
   */
  public override suspend fun insert(log: OwnerOperationLogEntity): Long {
    // false marks the work as not read-only, and true runs it inside a transaction on the
    // connection Room supplies.
    val _result: Long = performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfOwnerOperationLogEntity.insertAndReturnId(_connection, log)
    }
    return _result
  }

  /**
   * Emits the whole table newest first; rows sharing an operated_at timestamp fall back to the
   * higher id first, which keeps their order stable between runs.
   */
  public override fun observeAll(): Flow<List<OwnerOperationLogEntity>> {
    val _sql: String = "SELECT * FROM owner_operation_logs ORDER BY operated_at DESC, id DESC"
    // The block runs again each time owner_operation_logs is invalidated, so a write to that table
    // makes collectors receive a freshly read list; false means the read has no surrounding
    // transaction.
    return createFlow(__db, false, arrayOf("owner_operation_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the prepared statement even when a column lookup or a row mapping
      // throws.
      try {
        // Column positions are looked up by name once per run rather than per row;
        // getColumnIndexOrThrow fails the run if the result lacks any expected column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOperatedAt: Int = getColumnIndexOrThrow(_stmt, "operated_at")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operation_type")
        val _columnIndexOfResult: Int = getColumnIndexOrThrow(_stmt, "result")
        val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "target_type")
        val _columnIndexOfTargetId: Int = getColumnIndexOrThrow(_stmt, "target_id")
        val _columnIndexOfTargetSummary: Int = getColumnIndexOrThrow(_stmt, "target_summary")
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfNoteSummary: Int = getColumnIndexOrThrow(_stmt, "note_summary")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfAppVersion: Int = getColumnIndexOrThrow(_stmt, "app_version")
        val _columnIndexOfVerifiedByPin: Int = getColumnIndexOrThrow(_stmt, "verified_by_pin")
        val _columnIndexOfUsedRecoveryCode: Int = getColumnIndexOrThrow(_stmt, "used_recovery_code")
        val _columnIndexOfOperatorId: Int = getColumnIndexOrThrow(_stmt, "operator_id")
        val _columnIndexOfOperatorName: Int = getColumnIndexOrThrow(_stmt, "operator_name")
        val _columnIndexOfFailureCode: Int = getColumnIndexOrThrow(_stmt, "failure_code")
        val _columnIndexOfBusinessKey: Int = getColumnIndexOrThrow(_stmt, "business_key")
        val _result: MutableList<OwnerOperationLogEntity> = mutableListOf()
        // step() advances one row at a time and returns false after the last, so an empty table
        // yields an empty list rather than null.
        while (_stmt.step()) {
          val _item: OwnerOperationLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOperatedAt: Long
          _tmpOperatedAt = _stmt.getLong(_columnIndexOfOperatedAt)
          val _tmpOperationType: String
          _tmpOperationType = _stmt.getText(_columnIndexOfOperationType)
          val _tmpResult: String
          _tmpResult = _stmt.getText(_columnIndexOfResult)
          val _tmpTargetType: String
          _tmpTargetType = _stmt.getText(_columnIndexOfTargetType)
          val _tmpTargetId: String
          _tmpTargetId = _stmt.getText(_columnIndexOfTargetId)
          val _tmpTargetSummary: String
          _tmpTargetSummary = _stmt.getText(_columnIndexOfTargetSummary)
          // A NULL amount_fen is read back as null, never as 0, mirroring how insert bound it.
          val _tmpAmountFen: Long?
          if (_stmt.isNull(_columnIndexOfAmountFen)) {
            _tmpAmountFen = null
          } else {
            _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          }
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpNoteSummary: String
          _tmpNoteSummary = _stmt.getText(_columnIndexOfNoteSummary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpAppVersion: String
          _tmpAppVersion = _stmt.getText(_columnIndexOfAppVersion)
          val _tmpVerifiedByPin: Boolean
          val _tmp: Int
          // Any non-zero stored value reads as true, so only 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfVerifiedByPin).toInt()
          _tmpVerifiedByPin = _tmp != 0
          val _tmpUsedRecoveryCode: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfUsedRecoveryCode).toInt()
          _tmpUsedRecoveryCode = _tmp_1 != 0
          val _tmpOperatorId: String
          _tmpOperatorId = _stmt.getText(_columnIndexOfOperatorId)
          val _tmpOperatorName: String
          _tmpOperatorName = _stmt.getText(_columnIndexOfOperatorName)
          val _tmpFailureCode: String
          _tmpFailureCode = _stmt.getText(_columnIndexOfFailureCode)
          val _tmpBusinessKey: String
          _tmpBusinessKey = _stmt.getText(_columnIndexOfBusinessKey)
          // Arguments are passed by position, so their order must match the
          // OwnerOperationLogEntity constructor.
          _item = OwnerOperationLogEntity(_tmpId,_tmpOperatedAt,_tmpOperationType,_tmpResult,_tmpTargetType,_tmpTargetId,_tmpTargetSummary,_tmpAmountFen,_tmpReason,_tmpNoteSummary,_tmpPlatform,_tmpAppVersion,_tmpVerifiedByPin,_tmpUsedRecoveryCode,_tmpOperatorId,_tmpOperatorName,_tmpFailureCode,_tmpBusinessKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same mapping as observeAll, restricted to a time window and optionally to one
   * operation type, and re-runs on table changes in the same way.
   */
  public override fun observeFiltered(
    startAt: Long,
    endAt: Long,
    operationType: String,
  ): Flow<List<OwnerOperationLogEntity>> {
    // The window is half-open: with startAt 1000 and endAt 2000, a log at 1000 is included and one
    // at 2000 is not, so adjacent windows that share a boundary never list the same log twice.
    val _sql: String =
        "SELECT * FROM owner_operation_logs WHERE operated_at >= ? AND operated_at < ? AND (? = '' OR operation_type = ?) ORDER BY operated_at DESC, id DESC"
    return createFlow(__db, false, arrayOf("owner_operation_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered in the order they appear in the SQL: 1 and 2 are the window
        // bounds, 3 and 4 the type.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 3
        // operationType fills both the empty-string test and the equality test. Passing "" makes
        // '' = '' true, so every type passes, while any other value matches only rows whose
        // operation_type is exactly that value.
        _stmt.bindText(_argIndex, operationType)
        _argIndex = 4
        _stmt.bindText(_argIndex, operationType)
        // Row mapping from here on is identical to observeAll, so a schema change must be
        // reflected in both.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOperatedAt: Int = getColumnIndexOrThrow(_stmt, "operated_at")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operation_type")
        val _columnIndexOfResult: Int = getColumnIndexOrThrow(_stmt, "result")
        val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "target_type")
        val _columnIndexOfTargetId: Int = getColumnIndexOrThrow(_stmt, "target_id")
        val _columnIndexOfTargetSummary: Int = getColumnIndexOrThrow(_stmt, "target_summary")
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfNoteSummary: Int = getColumnIndexOrThrow(_stmt, "note_summary")
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, "platform")
        val _columnIndexOfAppVersion: Int = getColumnIndexOrThrow(_stmt, "app_version")
        val _columnIndexOfVerifiedByPin: Int = getColumnIndexOrThrow(_stmt, "verified_by_pin")
        val _columnIndexOfUsedRecoveryCode: Int = getColumnIndexOrThrow(_stmt, "used_recovery_code")
        val _columnIndexOfOperatorId: Int = getColumnIndexOrThrow(_stmt, "operator_id")
        val _columnIndexOfOperatorName: Int = getColumnIndexOrThrow(_stmt, "operator_name")
        val _columnIndexOfFailureCode: Int = getColumnIndexOrThrow(_stmt, "failure_code")
        val _columnIndexOfBusinessKey: Int = getColumnIndexOrThrow(_stmt, "business_key")
        val _result: MutableList<OwnerOperationLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OwnerOperationLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOperatedAt: Long
          _tmpOperatedAt = _stmt.getLong(_columnIndexOfOperatedAt)
          val _tmpOperationType: String
          _tmpOperationType = _stmt.getText(_columnIndexOfOperationType)
          val _tmpResult: String
          _tmpResult = _stmt.getText(_columnIndexOfResult)
          val _tmpTargetType: String
          _tmpTargetType = _stmt.getText(_columnIndexOfTargetType)
          val _tmpTargetId: String
          _tmpTargetId = _stmt.getText(_columnIndexOfTargetId)
          val _tmpTargetSummary: String
          _tmpTargetSummary = _stmt.getText(_columnIndexOfTargetSummary)
          val _tmpAmountFen: Long?
          if (_stmt.isNull(_columnIndexOfAmountFen)) {
            _tmpAmountFen = null
          } else {
            _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          }
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpNoteSummary: String
          _tmpNoteSummary = _stmt.getText(_columnIndexOfNoteSummary)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpAppVersion: String
          _tmpAppVersion = _stmt.getText(_columnIndexOfAppVersion)
          val _tmpVerifiedByPin: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfVerifiedByPin).toInt()
          _tmpVerifiedByPin = _tmp != 0
          val _tmpUsedRecoveryCode: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfUsedRecoveryCode).toInt()
          _tmpUsedRecoveryCode = _tmp_1 != 0
          val _tmpOperatorId: String
          _tmpOperatorId = _stmt.getText(_columnIndexOfOperatorId)
          val _tmpOperatorName: String
          _tmpOperatorName = _stmt.getText(_columnIndexOfOperatorName)
          val _tmpFailureCode: String
          _tmpFailureCode = _stmt.getText(_columnIndexOfFailureCode)
          val _tmpBusinessKey: String
          _tmpBusinessKey = _stmt.getText(_columnIndexOfBusinessKey)
          _item = OwnerOperationLogEntity(_tmpId,_tmpOperatedAt,_tmpOperationType,_tmpResult,_tmpTargetType,_tmpTargetId,_tmpTargetSummary,_tmpAmountFen,_tmpReason,_tmpNoteSummary,_tmpPlatform,_tmpAppVersion,_tmpVerifiedByPin,_tmpUsedRecoveryCode,_tmpOperatorId,_tmpOperatorName,_tmpFailureCode,_tmpBusinessKey)
          _result.add(_item)
        }
        // This list is what the flow emits for the run; it is empty when no row falls inside the
        // window or matches the type.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports that this DAO needs no type converters, since every field is bound and read as a plain
   * integer or text value.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
