/*
 * Implements WalletDao on Room's SQLite driver API. Every query prepares a statement on a
 * connection handed out by performSuspending or createFlow, binds arguments by 1-based position,
 * steps through the rows and closes the statement in finally. Reads ask for read-only connections,
 * while inserts and updates run as writes in a transaction and return new row ids or changed-row
 * counts. topUp and reverseTopUp wrap the interface's default bodies in
 * performInTransactionSuspending, so the reads and writes those bodies call share one transaction.
 * Flow queries name the tables they read, and Room re-runs them when those tables change.
 */
package com.miriria.shared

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
 * Room implementation of WalletDao. topUp and reverseTopUp run their reads and writes in one
 * transaction, so a failed step leaves no top-up, ledger row or balance change behind.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class WalletDao_Impl(
  __db: RoomDatabase,
) : WalletDao {
  /**
   * Database that every statement, flow and transaction here runs against; it is assigned once in
   * init from the constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Builds the insert for a MemberTopUpEntity and yields the new row id; only insertTopUp uses it.
   */
  private val __insertAdapterOfMemberTopUpEntity: EntityInsertAdapter<MemberTopUpEntity>

  /**
   * Builds the insert for a ledger row and yields the new row id; only insertTransaction uses it.
   */
  private val __insertAdapterOfMemberWalletTransactionEntity: EntityInsertAdapter<MemberWalletTransactionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMemberTopUpEntity = MemberTopUpInsertAdapter()
    this.__insertAdapterOfMemberWalletTransactionEntity = MemberWalletTransactionInsertAdapter()
  }

  /**
   * Returns -1 when the business key was already used (OR IGNORE inserts nothing).
   */
  public override suspend fun insertTopUp(topUp: MemberTopUpEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMemberTopUpEntity.insertAndReturnId(_connection, topUp)
  }

  /**
   * Runs as a write (read-only false, transaction true). An ABORT conflict throws out of here into
   * the caller's transaction.
   */
  public override suspend fun insertTransaction(transaction: MemberWalletTransactionEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMemberWalletTransactionEntity.insertAndReturnId(_connection, transaction)
  }

  /**
   * super@WalletDao_Impl calls the interface's default topUp. Its getMember, getWallet, insert and
   * update calls all run inside this one transaction, and a throw from its check rolls all of them
   * back.
   */
  public override suspend fun topUp(
    memberId: Long,
    amountFen: Long,
    paymentMethod: PaymentMethod,
    note: String,
    businessKey: String,
    now: Long,
  ): TopUpResult = performInTransactionSuspending(__db) {
    super@WalletDao_Impl.topUp(memberId, amountFen, paymentMethod, note, businessKey, now)
  }

  /**
   * Same wrapping as topUp: markTopUpReversed, the ledger insert and updateBalance commit or roll
   * back together.
   */
  public override suspend fun reverseTopUp(
    topUpId: Long,
    reason: TopUpReversalReason,
    note: String,
    businessKey: String,
    now: Long,
  ): TopUpReversalResult = performInTransactionSuspending(__db) {
    super@WalletDao_Impl.reverseTopUp(topUpId, reason, note, businessKey, now)
  }

  /**
   * Re-runs on every change to member_wallets, for any member, and emits the re-read wallet or
   * null.
   */
  public override fun observeWallet(memberId: Long): Flow<MemberWalletEntity?> {
    val _sql: String = "SELECT * FROM member_wallets WHERE member_id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("member_wallets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, memberId)
        readWallet(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The same statement as observeWallet, run once; the row is read through readWallet.
   */
  public override suspend fun getWallet(memberId: Long): MemberWalletEntity? {
    val _sql: String = "SELECT * FROM member_wallets WHERE member_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, memberId)
        readWallet(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Shared by observeWallet and getWallet. Column indexes are looked up by name before stepping,
   * so a missing column throws instead of reading the wrong field. Only the first row is read, and
   * no row gives null.
   */
  private fun readWallet(_stmt: SQLiteStatement): MemberWalletEntity? {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
    val _columnIndexOfBalanceFen: Int = getColumnIndexOrThrow(_stmt, "balance_fen")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    return if (_stmt.step()) {
      // Arguments are positional and must follow MemberWalletEntity's parameter order: id, member
      // id, balance, created, updated.
      MemberWalletEntity(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfMemberId),_stmt.getLong(_columnIndexOfBalanceFen),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt))
    } else {
      null
    }
  }

  /**
   * The statement has three placeholders, because the businessType filter refers to its value
   * twice.
   */
  public override fun observeTransactions(memberId: Long, businessType: String): Flow<List<MemberWalletTransactionEntity>> {
    val _sql: String = "SELECT * FROM member_wallet_transactions WHERE member_id = ? AND (? = '' OR business_type = ?) ORDER BY created_at DESC, id DESC"
    return createFlow(__db, false, arrayOf("member_wallet_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // businessType fills both placeholder 2 and placeholder 3.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, memberId)
        _argIndex = 2
        _stmt.bindText(_argIndex, businessType)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessType)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfBusinessType: Int = getColumnIndexOrThrow(_stmt, "business_type")
        val _columnIndexOfAmountDeltaFen: Int = getColumnIndexOrThrow(_stmt, "amount_delta_fen")
        val _columnIndexOfBalanceBeforeFen: Int = getColumnIndexOrThrow(_stmt, "balance_before_fen")
        val _columnIndexOfBalanceAfterFen: Int = getColumnIndexOrThrow(_stmt, "balance_after_fen")
        val _columnIndexOfRelatedOrderId: Int = getColumnIndexOrThrow(_stmt, "related_order_id")
        val _columnIndexOfRelatedTopUpId: Int = getColumnIndexOrThrow(_stmt, "related_top_up_id")
        val _columnIndexOfExternalPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "external_payment_method")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfBusinessKey: Int = getColumnIndexOrThrow(_stmt, "business_key")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        // Rows arrive newest first per the ORDER BY; rows sharing a created_at put the higher id
        // first.
        val _result: MutableList<MemberWalletTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          // related_order_id, related_top_up_id and external_payment_method may be NULL, so each
          // one is checked before it is read.
          val _tmpRelatedOrderId: Long? = if (_stmt.isNull(_columnIndexOfRelatedOrderId)) null else _stmt.getLong(_columnIndexOfRelatedOrderId)
          val _tmpRelatedTopUpId: Long? = if (_stmt.isNull(_columnIndexOfRelatedTopUpId)) null else _stmt.getLong(_columnIndexOfRelatedTopUpId)
          val _tmpExternalPaymentMethod: String? = if (_stmt.isNull(_columnIndexOfExternalPaymentMethod)) null else _stmt.getText(_columnIndexOfExternalPaymentMethod)
          // Positional arguments must match MemberWalletTransactionEntity's parameter order.
          _result.add(MemberWalletTransactionEntity(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfMemberId),_stmt.getText(_columnIndexOfBusinessType),_stmt.getLong(_columnIndexOfAmountDeltaFen),_stmt.getLong(_columnIndexOfBalanceBeforeFen),_stmt.getLong(_columnIndexOfBalanceAfterFen),_tmpRelatedOrderId,_tmpRelatedTopUpId,_tmpExternalPaymentMethod,_stmt.getText(_columnIndexOfNote),_stmt.getText(_columnIndexOfBusinessKey),_stmt.getLong(_columnIndexOfCreatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Watches member_top_ups, so a new top-up or a reversal mark re-emits the list.
   */
  public override fun observeTopUps(memberId: Long): Flow<List<MemberTopUpEntity>> {
    val _sql: String = "SELECT * FROM member_top_ups WHERE member_id = ? ORDER BY created_at DESC, id DESC"
    return createFlow(__db, false, arrayOf("member_top_ups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, memberId)
        readTopUps(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reuses readTopUps; firstOrNull turns an empty result into null.
   */
  public override suspend fun getTopUp(id: Long): MemberTopUpEntity? {
    val _sql: String = "SELECT * FROM member_top_ups WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        readTopUps(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Collects every row the statement yields; for getTopUp that is at most one because of LIMIT 1.
   */
  private fun readTopUps(_stmt: SQLiteStatement): List<MemberTopUpEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
    val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "payment_method")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfBusinessKey: Int = getColumnIndexOrThrow(_stmt, "business_key")
    val _columnIndexOfIsReversed: Int = getColumnIndexOrThrow(_stmt, "is_reversed")
    val _columnIndexOfReversedAt: Int = getColumnIndexOrThrow(_stmt, "reversed_at")
    val _columnIndexOfReversalReason: Int = getColumnIndexOrThrow(_stmt, "reversal_reason")
    val _columnIndexOfReversalNote: Int = getColumnIndexOrThrow(_stmt, "reversal_note")
    val _columnIndexOfReversalBusinessKey: Int = getColumnIndexOrThrow(_stmt, "reversal_business_key")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _result: MutableList<MemberTopUpEntity> = mutableListOf()
    while (_stmt.step()) {
      // The four reversal columns read as null for a top-up that was never reversed.
      val _tmpReversedAt: Long? = if (_stmt.isNull(_columnIndexOfReversedAt)) null else _stmt.getLong(_columnIndexOfReversedAt)
      val _tmpReversalReason: String? = if (_stmt.isNull(_columnIndexOfReversalReason)) null else _stmt.getText(_columnIndexOfReversalReason)
      val _tmpReversalNote: String? = if (_stmt.isNull(_columnIndexOfReversalNote)) null else _stmt.getText(_columnIndexOfReversalNote)
      val _tmpReversalBusinessKey: String? = if (_stmt.isNull(_columnIndexOfReversalBusinessKey)) null else _stmt.getText(_columnIndexOfReversalBusinessKey)
      // is_reversed is stored as an integer; any nonzero value reads as true.
      _result.add(MemberTopUpEntity(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfMemberId),_stmt.getLong(_columnIndexOfAmountFen),_stmt.getText(_columnIndexOfPaymentMethod),_stmt.getText(_columnIndexOfNote),_stmt.getText(_columnIndexOfBusinessKey),_stmt.getLong(_columnIndexOfIsReversed).toInt() != 0,_tmpReversedAt,_tmpReversalReason,_tmpReversalNote,_tmpReversalBusinessKey,_stmt.getLong(_columnIndexOfCreatedAt)))
    }
    return _result
  }

  /**
   * Ten placeholders, two for each sub-query, all bound from the same startAt and endAt.
   */
  public override fun observeFundingSummary(startAt: Long, endAt: Long): Flow<StoredValueFundingSummary> {
    val _sql: String = "SELECT " +
        "(SELECT COALESCE(SUM(amount_fen), 0) FROM member_top_ups WHERE payment_method = 'CASH' AND created_at >= ? AND created_at < ?) AS cashTopUpFen, " +
        "(SELECT COALESCE(SUM(amount_fen), 0) FROM member_top_ups WHERE payment_method = 'WECHAT' AND created_at >= ? AND created_at < ?) AS wechatTopUpFen, " +
        "(SELECT COALESCE(SUM(amount_fen), 0) FROM member_top_ups WHERE payment_method = 'ALIPAY' AND created_at >= ? AND created_at < ?) AS alipayTopUpFen, " +
        "(SELECT COALESCE(SUM(amount_fen), 0) FROM member_top_ups WHERE created_at >= ? AND created_at < ?) AS topUpTotalFen, " +
        "(SELECT COALESCE(SUM(amount_fen), 0) FROM member_top_ups WHERE is_reversed = 1 AND reversed_at >= ? AND reversed_at < ?) AS reversalTotalFen"
    // Only member_top_ups is watched, since every sub-query reads that table alone; new top-ups
    // and reversal marks both re-emit the summary.
    return createFlow(__db, false, arrayOf("member_top_ups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Five startAt/endAt pairs: odd positions take startAt, even positions endAt.
        for (_pair in 0 until 5) {
          _stmt.bindLong(_pair * 2 + 1, startAt)
          _stmt.bindLong(_pair * 2 + 2, endAt)
        }
        // The aggregate always yields one row.
        _stmt.step()
        // Columns are read by position in the SELECT's order: cash, WeChat, Alipay, total,
        // reversals. StoredValueFundingSummary's parameters must follow the same order.
        StoredValueFundingSummary(_stmt.getLong(0), _stmt.getLong(1), _stmt.getLong(2), _stmt.getLong(3), _stmt.getLong(4))
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Used by topUp to check that the member exists and is active.
   */
  public override suspend fun getMember(memberId: Long): MemberEntity? {
    val _sql: String = "SELECT * FROM members WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, memberId)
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
          // birthday is the only nullable column in this row.
          val _tmpBirthday: String? = if (_stmt.isNull(_columnIndexOfBirthday)) null else _stmt.getText(_columnIndexOfBirthday)
          // is_active is stored as an integer; nonzero reads as active.
          _result = MemberEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfName),_stmt.getText(_columnIndexOfPhone),_tmpBirthday,_stmt.getText(_columnIndexOfNotes),_stmt.getLong(_columnIndexOfIsActive).toInt() != 0,_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt))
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
   * The WHERE clause includes the expected old balance, so the update only lands if nothing
   * changed the balance since it was read.
   */
  public override suspend fun updateBalance(
    memberId: Long,
    before: Long,
    after: Long,
    now: Long,
  ): Int {
    val _sql: String = "UPDATE member_wallets SET balance_fen = ?, updated_at = ? WHERE member_id = ? AND balance_fen = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding follows the placeholders: new balance, timestamp, member id, then the expected
        // old balance.
        _stmt.bindLong(_argIndex, after)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, memberId)
        _argIndex = 4
        _stmt.bindLong(_argIndex, before)
        // One step runs the UPDATE. getTotalChangedRows then reports the rows it changed: 1 on
        // success, 0 when the member or the expected balance did not match.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markTopUpReversed(
    id: Long,
    reason: String,
    note: String,
    businessKey: String,
    now: Long,
  ): Int {
    // Returns 0 when the id does not exist, when the top-up is already reversed, or when OR IGNORE
    // skips a uniqueness conflict on the new values. reverseTopUp treats any 0 as Duplicate.
    val _sql: String = "UPDATE OR IGNORE member_top_ups SET is_reversed = 1, reversed_at = ?, reversal_reason = ?, reversal_note = ?, reversal_business_key = ? WHERE id = ? AND is_reversed = 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding follows the placeholders: timestamp, reason, note, business key, then the id in
        // the WHERE clause.
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindText(_argIndex, reason)
        _argIndex = 3
        _stmt.bindText(_argIndex, note)
        _argIndex = 4
        _stmt.bindText(_argIndex, businessKey)
        _argIndex = 5
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Needs no type converters: enums arrive as name strings, and booleans are mapped to and from
   * integers in the read code above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
