/*
 * Implements QueueDao on Room's SQLite driver API. Each suspend method runs its SQL through
 * performSuspending, either as a read-only call or as a write inside a transaction.
 * observeActiveTickets instead wraps its query in a Flow that reruns when queue_tickets changes.
 * Every method prepares a statement, binds arguments by 1-based index, steps it, and closes it in
 * a finally block. Rows are mapped to QueueTicketEntity by finding column indexes by name, and the
 * nullable called_at and finished_at columns are checked with isNull before they are read.
 */
package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class QueueDao_Impl(
  __db: RoomDatabase,
) : QueueDao {
  /**
   * Database that every query and transaction runs through; assigned once in init.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused, so every insertTicket call shares the same SQL and binding
   * logic.
   */
  private val __insertAdapterOfQueueTicketEntity: EntityInsertAdapter<QueueTicketEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfQueueTicketEntity = object : EntityInsertAdapter<QueueTicketEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 gets its id chosen by
      // SQLite instead of being stored as 0; OR ABORT matches the DAO's ABORT strategy, so a
      // constraint violation throws.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `queue_tickets` (`id`,`ticket_no`,`party_size`,`status`,`note`,`created_at`,`called_at`,`finished_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // Binds the entity fields at indexes 1 to 8, in the column order of the INSERT; ticketNo and
      // partySize are widened to Long before binding.
      protected override fun bind(statement: SQLiteStatement, entity: QueueTicketEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.ticketNo.toLong())
        statement.bindLong(3, entity.partySize.toLong())
        statement.bindText(4, entity.status)
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.createdAt)
        // called_at and finished_at may be null, so a null value is bound as SQL NULL rather than
        // a number; for example, a ticket that was never called stores NULL in column 7.
        val _tmpCalledAt: Long? = entity.calledAt
        if (_tmpCalledAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpCalledAt)
        }
        val _tmpFinishedAt: Long? = entity.finishedAt
        if (_tmpFinishedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpFinishedAt)
        }
      }
    }
  }

  /**
   * Runs as a write (isReadOnly false) inside a transaction and returns the row id SQLite
   * assigned, which is the generated id when the entity's id was 0.
   */
  public override suspend fun insertTicket(ticket: QueueTicketEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfQueueTicketEntity.insertAndReturnId(_connection, ticket)
  }

  public override fun observeActiveTickets(): Flow<List<QueueTicketEntity>> {
    val _sql: String = "SELECT * FROM queue_tickets WHERE status IN ('WAITING', 'CALLED') ORDER BY created_at, id"
    // createFlow re-executes this block whenever Room sees a change to queue_tickets, so
    // collectors receive a fresh list after each insert or update; the false argument leaves the
    // query outside a transaction.
    return createFlow(__db, false, arrayOf("queue_tickets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up by name once per run, and getColumnIndexOrThrow throws if a
        // column is missing from the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTicketNo: Int = getColumnIndexOrThrow(_stmt, "ticket_no")
        val _columnIndexOfPartySize: Int = getColumnIndexOrThrow(_stmt, "party_size")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfCalledAt: Int = getColumnIndexOrThrow(_stmt, "called_at")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finished_at")
        val _result: MutableList<QueueTicketEntity> = mutableListOf()
        // Each step moves to the next row; rows come ordered by created_at, and id breaks ties
        // between tickets with the same created_at.
        while (_stmt.step()) {
          val _item: QueueTicketEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTicketNo: Int
          // ticket_no is read as a 64-bit value and narrowed with toInt, which keeps only the low
          // 32 bits of a larger stored value.
          _tmpTicketNo = _stmt.getLong(_columnIndexOfTicketNo).toInt()
          val _tmpPartySize: Int
          _tmpPartySize = _stmt.getLong(_columnIndexOfPartySize).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpNote: String
          // getText is used without a null check, so status and note are expected to be present in
          // every row.
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCalledAt: Long?
          if (_stmt.isNull(_columnIndexOfCalledAt)) {
            _tmpCalledAt = null
          } else {
            _tmpCalledAt = _stmt.getLong(_columnIndexOfCalledAt)
          }
          val _tmpFinishedAt: Long?
          if (_stmt.isNull(_columnIndexOfFinishedAt)) {
            _tmpFinishedAt = null
          } else {
            _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          }
          _item = QueueTicketEntity(_tmpId,_tmpTicketNo,_tmpPartySize,_tmpStatus,_tmpNote,_tmpCreatedAt,_tmpCalledAt,_tmpFinishedAt)
          _result.add(_item)
        }
        // The list is empty, not null, when no ticket is WAITING or CALLED.
        _result
      } finally {
        // Closing in finally frees the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun maxTicketNo(): Int {
    val _sql: String = "SELECT COALESCE(MAX(ticket_no), 0) FROM queue_tickets"
    // Runs read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COALESCE makes the query return exactly one row, so the else branch is only a fallback;
        // with ticket numbers 3 and 7 stored the result is 7, and with an empty table it is 0.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTicket(id: Long): QueueTicketEntity? {
    val _sql: String = "SELECT * FROM queue_tickets WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id fills the single ? placeholder before the statement is stepped.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTicketNo: Int = getColumnIndexOrThrow(_stmt, "ticket_no")
        val _columnIndexOfPartySize: Int = getColumnIndexOrThrow(_stmt, "party_size")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfCalledAt: Int = getColumnIndexOrThrow(_stmt, "called_at")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finished_at")
        val _result: QueueTicketEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTicketNo: Int
          _tmpTicketNo = _stmt.getLong(_columnIndexOfTicketNo).toInt()
          val _tmpPartySize: Int
          _tmpPartySize = _stmt.getLong(_columnIndexOfPartySize).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCalledAt: Long?
          if (_stmt.isNull(_columnIndexOfCalledAt)) {
            _tmpCalledAt = null
          } else {
            _tmpCalledAt = _stmt.getLong(_columnIndexOfCalledAt)
          }
          val _tmpFinishedAt: Long?
          if (_stmt.isNull(_columnIndexOfFinishedAt)) {
            _tmpFinishedAt = null
          } else {
            _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          }
          _result = QueueTicketEntity(_tmpId,_tmpTicketNo,_tmpPartySize,_tmpStatus,_tmpNote,_tmpCreatedAt,_tmpCalledAt,_tmpFinishedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markCalled(
    id: Long,
    status: String,
    now: Long,
  ): Int {
    val _sql: String = "UPDATE queue_tickets SET status = ?, called_at = ? WHERE id = ?"
    // Runs as a write inside a transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        // step executes the UPDATE, which yields no result rows.
        _stmt.step()
        // Reports how many rows the UPDATE changed: 1 for an existing id and 0 when no ticket has
        // that id, so callers can tell whether the ticket existed.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markFinished(
    id: Long,
    status: String,
    now: Long,
  ): Int {
    val _sql: String = "UPDATE queue_tickets SET status = ?, finished_at = ? WHERE id = ?"
    // Follows the same sequence as markCalled but writes finished_at and leaves called_at as it
    // was; status is stored exactly as given, with no check against any set of values.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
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

  public companion object {
    /**
     * Room asks for the type converters this DAO needs; the list is empty because every column is
     * bound and read with built-in integer and text calls.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
