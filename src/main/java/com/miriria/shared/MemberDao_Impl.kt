/*
 * Implements MemberDao on Room by writing SQLite statements directly. The init block builds three
 * adapters that bind entity fields to the INSERT and UPDATE statements. Single-row reads go
 * through queryMember, which reads columns by name. List rows are read by position from
 * MEMBER_LIST_SELECT through readMemberListItem, so the SELECT column order and that reader must
 * change together. Every read prepares a statement, binds, steps and closes it in a finally block.
 * The two Flow methods use createFlow, which re-runs the query whenever one of the tables it names
 * changes.
 */
package com.miriria.shared

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of MemberDao. Member list rows and member order summaries are computed from
 * members, member_wallets, pos_orders and order_refunds; settled orders are those PAID, REFUNDED or
 * PARTIALLY_REFUNDED.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class MemberDao_Impl(
  __db: RoomDatabase,
) : MemberDao {
  /**
   * The database that every method runs its connection work against.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfMemberEntity: EntityInsertAdapter<MemberEntity>

  private val __insertAdapterOfMemberWalletEntity: EntityInsertAdapter<MemberWalletEntity>

  private val __updateAdapterOfMemberEntity: EntityDeleteOrUpdateAdapter<MemberEntity>
  init {
    this.__db = __db
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid; any other id is
    // inserted as given.
    this.__insertAdapterOfMemberEntity = object : EntityInsertAdapter<MemberEntity>() {
      // OR ABORT: a phone already used by another member fails on the unique index.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `members` (`id`,`name`,`phone`,`birthday`,`notes`,`is_active`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // Fills parameters 1 to 8, matching the column list of the INSERT.
      protected override fun bind(statement: SQLiteStatement, entity: MemberEntity) {
        bindMember(statement, entity)
      }
    }
    // nullif(?, 0) lets a wallet with id 0 get a new rowid, as in the member insert.
    this.__insertAdapterOfMemberWalletEntity = object : EntityInsertAdapter<MemberWalletEntity>() {
      // A second wallet for the same member fails on the unique member_id index.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `member_wallets` (`id`,`member_id`,`balance_fen`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?)"

      // Parameter positions follow the column list in createQuery: id, member_id, balance_fen,
      // created_at, updated_at.
      protected override fun bind(statement: SQLiteStatement, entity: MemberWalletEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.memberId)
        statement.bindLong(3, entity.balanceFen)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
      }
    }
    // Rewrites every column of the row whose id matches. A member whose id is not in the table
    // updates zero rows and raises no error. OR ABORT makes a constraint violation throw and undo
    // this statement.
    this.__updateAdapterOfMemberEntity = object : EntityDeleteOrUpdateAdapter<MemberEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `members` SET `id` = ?,`name` = ?,`phone` = ?,`birthday` = ?,`notes` = ?,`is_active` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MemberEntity) {
        bindMember(statement, entity)
        // The WHERE parameter gets the same id as parameter 1, so the row keeps its id. For
        // example, id 7 matches and rewrites only row 7.
        statement.bindLong(9, entity.id)
      }
    }
  }

  /**
   * Binds the eight member columns in table order; insert and update share it.
   */
  private fun bindMember(statement: SQLiteStatement, entity: MemberEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.phone)
    // The birthday is optional and binds SQL NULL when absent; the other text columns are bound as
    // non-null.
    val _tmpBirthday: String? = entity.birthday
    if (_tmpBirthday == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpBirthday)
    }
    statement.bindText(5, entity.notes)
    // is_active is stored as 1 or 0, and queryMember turns any non-zero value back into true.
    statement.bindLong(6, if (entity.isActive) 1L else 0L)
    statement.bindLong(7, entity.createdAt)
    statement.bindLong(8, entity.updatedAt)
  }

  /**
   * Runs on a write connection in its own transaction and returns the rowid the adapter reports
   * for the new row.
   */
  public override suspend fun insert(member: MemberEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMemberEntity.insertAndReturnId(_connection, member)
  }

  public override suspend fun insertWallet(wallet: MemberWalletEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMemberWalletEntity.insertAndReturnId(_connection, wallet)
  }

  /**
   * The count of updated rows from handle is discarded, so a missing member is not reported to the
   * caller.
   */
  public override suspend fun update(member: MemberEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfMemberEntity.handle(_connection, member)
  }

  /**
   * The member and its wallet are written in one transaction: a failing wallet insert also undoes
   * the member row.
   */
  public override suspend fun insertWithWallet(member: MemberEntity, now: Long): Long = performInTransactionSuspending(__db) {
    // The body is the interface's default insertWithWallet, called through super so that it runs
    // inside this transaction.
    super@MemberDao_Impl.insertWithWallet(member, now)
  }

  public override suspend fun getMember(id: Long): MemberEntity? = queryMember("SELECT * FROM members WHERE id = ? LIMIT 1") { _stmt ->
    _stmt.bindLong(1, id)
  }

  /**
   * An inactive member gives null here, just as an unknown id does.
   */
  public override suspend fun getActiveMember(id: Long): MemberEntity? = queryMember("SELECT * FROM members WHERE id = ? AND is_active = 1 LIMIT 1") { _stmt ->
    _stmt.bindLong(1, id)
  }

  public override suspend fun getByPhone(phone: String): MemberEntity? = queryMember("SELECT * FROM members WHERE phone = ? LIMIT 1") { _stmt ->
    _stmt.bindText(1, phone)
  }

  /**
   * Runs the SQL on a read-only connection without a transaction. It returns the first row as a
   * member, or null when no row matches.
   */
  private suspend fun queryMember(_sql: String, bindArgs: (SQLiteStatement) -> Unit): MemberEntity? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bindArgs(_stmt)
      // Columns are located by name because the queries use SELECT *. A missing column throws
      // here, before any row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
      val _columnIndexOfBirthday: Int = getColumnIndexOrThrow(_stmt, "birthday")
      val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
      val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _result: MemberEntity?
      if (_stmt.step()) {
        val _tmpBirthday: String? = if (_stmt.isNull(_columnIndexOfBirthday)) null else _stmt.getText(_columnIndexOfBirthday)
        _result = MemberEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfName),_stmt.getText(_columnIndexOfPhone),_tmpBirthday,_stmt.getText(_columnIndexOfNotes),_stmt.getLong(_columnIndexOfIsActive).toInt() != 0,_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt))
      } else {
        _result = null
      }
      _result
    } finally {
      // Closing in finally releases the statement even when binding or reading throws.
      _stmt.close()
    }
  }

  /**
   * An empty query lists every member; otherwise the text is matched anywhere in the name or the
   * phone. Newest members first.
   */
  public override fun observeMembers(query: String): Flow<List<MemberListItem>> {
    // The same text is bound to all three placeholders. An empty string makes the first test true,
    // so every member passes. For example, "13" keeps members whose name or phone contains "13".
    val _sql: String = MEMBER_LIST_SELECT +
        " WHERE (? = '' OR m.name LIKE '%' || ? || '%' OR m.phone LIKE '%' || ? || '%') ORDER BY m.created_at DESC, m.id DESC"
    // All four tables are watched because the computed columns read them. A change to any of them
    // re-runs the query and emits a fresh list. If a column reads another table, that table must
    // be added here.
    return createFlow(__db, false, arrayOf("members", "member_wallets", "pos_orders", "order_refunds")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, query)
        _stmt.bindText(2, query)
        _stmt.bindText(3, query)
        // A query that matches nobody emits an empty list, not null.
        val _result: MutableList<MemberListItem> = mutableListOf()
        while (_stmt.step()) {
          _result.add(readMemberListItem(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getMemberListItem(id: Long): MemberListItem? {
    // Uses the same computed columns as the list but filters on one id, with no is_active test, so
    // inactive members are returned too.
    val _sql: String = MEMBER_LIST_SELECT + " WHERE m.id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        // Returns null when the id does not exist.
        if (_stmt.step()) readMemberListItem(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Columns in the order of MEMBER_LIST_SELECT.
   */
  private fun readMemberListItem(_stmt: SQLiteStatement): MemberListItem = MemberListItem(
    _stmt.getLong(0),
    _stmt.getText(1),
    _stmt.getText(2),
    if (_stmt.isNull(3)) null else _stmt.getText(3),
    _stmt.getText(4),
    _stmt.getLong(5).toInt() != 0,
    _stmt.getLong(6),
    _stmt.getLong(7),
    _stmt.getLong(8),
    _stmt.getLong(9),
    _stmt.getLong(10),
    if (_stmt.isNull(11)) null else _stmt.getLong(11),
    if (_stmt.isNull(12)) null else _stmt.getLong(12),
  )

  /**
   * Settled orders of the member, newest payment first, with their refund totals.
   */
  public override fun observePaidOrdersForMember(memberId: Long): Flow<List<MemberOrderSummary>> {
    // Three correlated subqueries per order give the refund total (0 with no refunds), the reason
    // of the latest refund (ties broken by the higher refund id) and the latest refund time. The
    // last two are NULL when the order has no refunds. Orders without paid_at are left out even
    // when their status is settled.
    val _sql: String = "SELECT o.id, o.service_type, o.table_name_snapshot, o.payment_method, o.subtotal_fen, o.discount_fen, " +
        "o.checkout_adjustment_fen, o.checkout_adjustment_reason, o.checkout_adjustment_note, o.final_amount_fen, o.paid_at, o.status, " +
        "(SELECT COALESCE(SUM(r.refund_amount_fen), 0) FROM order_refunds r WHERE r.order_id = o.id), " +
        "(SELECT r.reason_name_snapshot FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC, r.id DESC LIMIT 1), " +
        "(SELECT MAX(r.refunded_at) FROM order_refunds r WHERE r.order_id = o.id) " +
        "FROM pos_orders o WHERE o.member_id = ? AND o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND o.paid_at IS NOT NULL " +
        "ORDER BY o.paid_at DESC, o.id DESC"
    // Only orders and refunds are watched, because the query reads only those two tables.
    return createFlow(__db, false, arrayOf("pos_orders", "order_refunds")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, memberId)
        val _result: MutableList<MemberOrderSummary> = mutableListOf()
        while (_stmt.step()) {
          // Positions 0 to 14 follow the SELECT list. Table name, payment method, last refund
          // reason and last refund time are the nullable ones.
          _result.add(
            MemberOrderSummary(
              _stmt.getLong(0),
              _stmt.getText(1),
              if (_stmt.isNull(2)) null else _stmt.getText(2),
              if (_stmt.isNull(3)) null else _stmt.getText(3),
              _stmt.getLong(4),
              _stmt.getLong(5),
              _stmt.getLong(6),
              _stmt.getText(7),
              _stmt.getText(8),
              _stmt.getLong(9),
              _stmt.getLong(10),
              _stmt.getText(11),
              _stmt.getLong(12),
              if (_stmt.isNull(13)) null else _stmt.getText(13),
              if (_stmt.isNull(14)) null else _stmt.getLong(14),
            ),
          )
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Worked example for MEMBER_LIST_SELECT: settled orders with final amounts 5000 and 3000 and one
   * 1000 refund give spend 7000, count 2, last payment the later paid_at and first payment the
   * earlier one.
   */
  public companion object {
    /**
     * Member columns, then spend net of refunds, settled order count, wallet balance (0 without a
     * wallet), and the last and first payment times (NULL before any settled order).
     */
    private const val MEMBER_LIST_SELECT: String = "SELECT m.id, m.name, m.phone, m.birthday, m.notes, m.is_active, m.created_at, m.updated_at, " +
        "(SELECT COALESCE(SUM(o.final_amount_fen), 0) FROM pos_orders o WHERE o.member_id = m.id AND o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED')) " +
        "- (SELECT COALESCE(SUM(r.refund_amount_fen), 0) FROM order_refunds r INNER JOIN pos_orders o ON o.id = r.order_id WHERE o.member_id = m.id), " +
        "(SELECT COUNT(*) FROM pos_orders o WHERE o.member_id = m.id AND o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED')), " +
        "COALESCE((SELECT w.balance_fen FROM member_wallets w WHERE w.member_id = m.id), 0), " +
        "(SELECT MAX(o.paid_at) FROM pos_orders o WHERE o.member_id = m.id AND o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED')), " +
        "(SELECT MIN(o.paid_at) FROM pos_orders o WHERE o.member_id = m.id AND o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED')) " +
        "FROM members m"

    /**
     * This DAO uses no type converters, so the list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
