/*
 * Implements LoyaltyDao on a Room database: it inserts member points, coupons and redemptions,
 * reads and watches member point balances, point transactions and coupons, and updates coupon
 * status and usage counts. Each SQL method prepares one SQLiteStatement, binds its parameters in
 * the order the placeholders appear, steps through the rows and closes the statement in a finally
 * block. It maps columns by name to entity constructors. One-shot reads run through
 * performSuspending on a read-only connection without a transaction, while inserts and updates ask
 * for a writable connection inside a transaction. The observe methods return Flows from createFlow
 * that re-run their query whenever a listed table changes.
 */
package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.room.util.getTotalChangedRows
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ANNOTATION", "ANNOTATION_ARGUMENT_MUST_BE_CONST", "CAST_NEVER_SUCCEEDS", "ConstPropertyName",
    "DEPRECATED_TYPE_PARAMETER", "DEPRECATION", "IllegalExplicitVisibility", "NAME_SHADOWING",
    "PARAMETER_NAME_CHANGED_ON_OVERRIDE", "RedundantVisibilityModifier", "RemoveRedundantQualifierName",
    "RemoveRedundantSpreadOperator", "RemoveSingleExpressionStringTemplate",
    "SENSELESS_COMPARISON", "UNCHECKED_CAST", "UnnecessaryVariable", "UnusedImport",
    "USELESS_CAST_TO_STRING", "UselessCallOnCollection", "UselessCallOnNotNull",
    "WRONG_NULLABILITY_FOR_JAVA_OVERRIDE", "WRONG_TYPE_ARGUMENT_FOR_JAVA_OVERRIDE")
/**
 * Holds only the database and three insert adapters; no query result is cached, so each call and
 * each flow emission reads SQLite afresh.
 */
public class LoyaltyDao_Impl(
  __db: RoomDatabase,
) : LoyaltyDao {
  /**
   * Shared by every method; handed to performSuspending and createFlow, which supply the
   * connection and, for flows, the table-change tracking.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insertPoints; its insertAndReturnId yields the row id of the inserted
   * member_points row.
   */
  private val __insertAdapterOfMemberPointsEntity: EntityInsertAdapter<MemberPointsEntity>

  /**
   * Used only by insertCoupon to write CouponEntity rows.
   */
  private val __insertAdapterOfCouponEntity: EntityInsertAdapter<CouponEntity>

  /**
   * Used only by insertRedemption to write CouponRedemptionEntity rows.
   */
  private val __insertAdapterOfCouponRedemptionEntity: EntityInsertAdapter<CouponRedemptionEntity>

  /**
   * The constructor parameter has the same name as the field, so the this. prefix is what makes
   * the assignment reach the field rather than the parameter.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfMemberPointsEntity = MemberPointsEntityInsertAdapter()
    this.__insertAdapterOfCouponEntity = CouponEntityInsertAdapter()
    this.__insertAdapterOfCouponRedemptionEntity = CouponRedemptionEntityInsertAdapter()
  }

  /**
   * The arguments false, true ask for a writable connection and wrap the insert in a transaction;
   * the Long returned is the id the adapter reports for the new row.
   */
  public override suspend fun insertPoints(points: MemberPointsEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMemberPointsEntity.insertAndReturnId(_connection, points)
  }

  /**
   * Same write path as insertPoints, for a coupon row.
   */
  public override suspend fun insertCoupon(coupon: CouponEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCouponEntity.insertAndReturnId(_connection, coupon)
  }

  /**
   * Same write path as insertPoints, for a redemption row; nothing here touches the coupon's
   * used_count, which incrementUsedCount changes separately.
   */
  public override suspend fun insertRedemption(redemption: CouponRedemptionEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCouponRedemptionEntity.insertAndReturnId(_connection, redemption)
  }

  /**
   * Returns the first member_points row for memberId, or null when there is none; true, false
   * requests a read-only connection with no transaction.
   */
  public override suspend fun getPoints(memberId: Long): MemberPointsEntity? {
    val _sql: String = "SELECT * FROM member_points WHERE member_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite placeholders are numbered from 1, so the single ? takes index 1.
        _stmt.bindLong(_argIndex, memberId)
        // Columns are found by name, not by position, so the mapping survives a reordered table,
        // and a missing column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfPoints: Int = getColumnIndexOrThrow(_stmt, "points")
        val _columnIndexOfTotalEarned: Int = getColumnIndexOrThrow(_stmt, "total_earned")
        val _columnIndexOfTotalRedeemed: Int = getColumnIndexOrThrow(_stmt, "total_redeemed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MemberPointsEntity?
        if (_stmt.step()) {
          // Arguments are positional and all Long, so this order must match the constructor
          // exactly; swapping two of them would still compile but would put values in the wrong
          // fields.
          _result = MemberPointsEntity(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfMemberId),_stmt.getLong(_columnIndexOfPoints),_stmt.getLong(_columnIndexOfTotalEarned),_stmt.getLong(_columnIndexOfTotalRedeemed),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt))
        } else {
          _result = null
        }
        _result
      } finally {
        // The finally block releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as getPoints, but wrapped in a Flow that emits again after each change
   * to member_points, emitting null for as long as the member has no row.
   */
  public override fun observePoints(memberId: Long): Flow<MemberPointsEntity?> {
    val _sql: String = "SELECT * FROM member_points WHERE member_id = ? LIMIT 1"
    // The false argument runs the query without a transaction, and the table array drives
    // re-emission: writes to any table not listed here never trigger a new value.
    return createFlow(__db, false, arrayOf("member_points")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, memberId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfPoints: Int = getColumnIndexOrThrow(_stmt, "points")
        val _columnIndexOfTotalEarned: Int = getColumnIndexOrThrow(_stmt, "total_earned")
        val _columnIndexOfTotalRedeemed: Int = getColumnIndexOrThrow(_stmt, "total_redeemed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MemberPointsEntity?
        if (_stmt.step()) {
          _result = MemberPointsEntity(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfMemberId),_stmt.getLong(_columnIndexOfPoints),_stmt.getLong(_columnIndexOfTotalEarned),_stmt.getLong(_columnIndexOfTotalRedeemed),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt))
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
   * Emits the member's point transactions newest first, optionally filtered to one business type,
   * and re-emits whenever member_point_transactions changes.
   */
  public override fun observePointTransactions(memberId: Long, businessType: String):
      Flow<List<MemberPointTransactionEntity>> {
    // The parenthesised test makes the type filter optional: when businessType is '' the first
    // comparison is true and every type matches, and any other value keeps only rows whose
    // business_type equals it. The id DESC term orders rows that share a created_at.
    val _sql: String =
        "SELECT * FROM member_point_transactions WHERE member_id = ? AND (? = '' OR business_type = ?) ORDER BY created_at DESC, id DESC"
    return createFlow(__db, false, arrayOf("member_point_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, memberId)
        // businessType is bound twice, to placeholders 2 and 3, because the SQL uses it in both
        // halves of the filter; leaving either unbound would leave that placeholder NULL.
        _argIndex = 2
        _stmt.bindText(_argIndex, businessType)
        _argIndex = 3
        _stmt.bindText(_argIndex, businessType)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfBusinessType: Int = getColumnIndexOrThrow(_stmt, "business_type")
        val _columnIndexOfPointsDelta: Int = getColumnIndexOrThrow(_stmt, "points_delta")
        val _columnIndexOfBalanceBefore: Int = getColumnIndexOrThrow(_stmt, "balance_before")
        val _columnIndexOfBalanceAfter: Int = getColumnIndexOrThrow(_stmt, "balance_after")
        val _columnIndexOfRelatedOrderId: Int = getColumnIndexOrThrow(_stmt, "related_order_id")
        val _columnIndexOfCouponId: Int = getColumnIndexOrThrow(_stmt, "coupon_id")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfBusinessKey: Int = getColumnIndexOrThrow(_stmt, "business_key")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        // A member with no transactions gives an empty list, not null.
        val _result: MutableList<MemberPointTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MemberPointTransactionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMemberId: Long
          _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          val _tmpBusinessType: String
          _tmpBusinessType = _stmt.getText(_columnIndexOfBusinessType)
          val _tmpPointsDelta: Long
          _tmpPointsDelta = _stmt.getLong(_columnIndexOfPointsDelta)
          val _tmpBalanceBefore: Long
          _tmpBalanceBefore = _stmt.getLong(_columnIndexOfBalanceBefore)
          val _tmpBalanceAfter: Long
          _tmpBalanceAfter = _stmt.getLong(_columnIndexOfBalanceAfter)
          val _tmpRelatedOrderId: Long?
          if (_stmt.isNull(_columnIndexOfRelatedOrderId)) {
            _tmpRelatedOrderId = null
          } else {
            _tmpRelatedOrderId = _stmt.getLong(_columnIndexOfRelatedOrderId)
          }
          val _tmpCouponId: Long?
          if (_stmt.isNull(_columnIndexOfCouponId)) {
            _tmpCouponId = null
          } else {
            _tmpCouponId = _stmt.getLong(_columnIndexOfCouponId)
          }
          val _tmpNote: String
          // Unlike the two ids above, note and business_key are read with getText and no null
          // check.
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpBusinessKey: String
          _tmpBusinessKey = _stmt.getText(_columnIndexOfBusinessKey)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // The constructor order is id, member, type, delta, balance before, balance after, order
          // id, coupon id, note, business key and created_at; the Long fields in it are easy to
          // transpose unnoticed.
          _item =
              MemberPointTransactionEntity(_tmpId,_tmpMemberId,_tmpBusinessType,_tmpPointsDelta,_tmpBalanceBefore,_tmpBalanceAfter,_tmpRelatedOrderId,_tmpCouponId,_tmpNote,_tmpBusinessKey,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every coupon whatever its status, scope or validity, newest first with id as
   * tie-breaker, and re-emits after any change to coupons.
   */
  public override fun observeCoupons(): Flow<List<CouponEntity>> {
    val _sql: String = "SELECT * FROM coupons ORDER BY created_at DESC, id DESC"
    return createFlow(__db, false, arrayOf("coupons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCouponType: Int = getColumnIndexOrThrow(_stmt, "coupon_type")
        val _columnIndexOfThresholdFen: Int = getColumnIndexOrThrow(_stmt, "threshold_fen")
        val _columnIndexOfValueFen: Int = getColumnIndexOrThrow(_stmt, "value_fen")
        val _columnIndexOfDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "discount_per_mille")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfMemberIds: Int = getColumnIndexOrThrow(_stmt, "member_ids")
        val _columnIndexOfValidFrom: Int = getColumnIndexOrThrow(_stmt, "valid_from")
        val _columnIndexOfValidTo: Int = getColumnIndexOrThrow(_stmt, "valid_to")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "total_count")
        val _columnIndexOfUsedCount: Int = getColumnIndexOrThrow(_stmt, "used_count")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<CouponEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CouponEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCouponType: String
          _tmpCouponType = _stmt.getText(_columnIndexOfCouponType)
          val _tmpThresholdFen: Long
          _tmpThresholdFen = _stmt.getLong(_columnIndexOfThresholdFen)
          val _tmpValueFen: Long
          _tmpValueFen = _stmt.getLong(_columnIndexOfValueFen)
          val _tmpDiscountPerMille: Int
          // discount_per_mille, total_count and used_count are read as Long and narrowed with
          // toInt() to match the entity's Int fields.
          _tmpDiscountPerMille = _stmt.getLong(_columnIndexOfDiscountPerMille).toInt()
          val _tmpScope: String
          _tmpScope = _stmt.getText(_columnIndexOfScope)
          val _tmpMemberIds: String
          // member_ids comes back as the raw text that getUsableSpecificCoupons matches as a
          // comma-separated list.
          _tmpMemberIds = _stmt.getText(_columnIndexOfMemberIds)
          val _tmpValidFrom: Long
          _tmpValidFrom = _stmt.getLong(_columnIndexOfValidFrom)
          val _tmpValidTo: Long
          _tmpValidTo = _stmt.getLong(_columnIndexOfValidTo)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalCount: Int
          _tmpTotalCount = _stmt.getLong(_columnIndexOfTotalCount).toInt()
          val _tmpUsedCount: Int
          _tmpUsedCount = _stmt.getLong(_columnIndexOfUsedCount).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              CouponEntity(_tmpId,_tmpName,_tmpCouponType,_tmpThresholdFen,_tmpValueFen,_tmpDiscountPerMille,_tmpScope,_tmpMemberIds,_tmpValidFrom,_tmpValidTo,_tmpStatus,_tmpTotalCount,_tmpUsedCount,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one coupon by id and returns null if it is absent; status, scope and validity are not
   * checked, so an expired or inactive coupon is still returned.
   */
  public override suspend fun getCoupon(id: Long): CouponEntity? {
    val _sql: String = "SELECT * FROM coupons WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCouponType: Int = getColumnIndexOrThrow(_stmt, "coupon_type")
        val _columnIndexOfThresholdFen: Int = getColumnIndexOrThrow(_stmt, "threshold_fen")
        val _columnIndexOfValueFen: Int = getColumnIndexOrThrow(_stmt, "value_fen")
        val _columnIndexOfDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "discount_per_mille")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfMemberIds: Int = getColumnIndexOrThrow(_stmt, "member_ids")
        val _columnIndexOfValidFrom: Int = getColumnIndexOrThrow(_stmt, "valid_from")
        val _columnIndexOfValidTo: Int = getColumnIndexOrThrow(_stmt, "valid_to")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "total_count")
        val _columnIndexOfUsedCount: Int = getColumnIndexOrThrow(_stmt, "used_count")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: CouponEntity?
        if (_stmt.step()) {
          // Same positional order as the row mapping in observeCoupons; both must change together
          // if CouponEntity gains or reorders fields.
          _result = CouponEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfName),_stmt.getText(_columnIndexOfCouponType),_stmt.getLong(_columnIndexOfThresholdFen),_stmt.getLong(_columnIndexOfValueFen),_stmt.getLong(_columnIndexOfDiscountPerMille).toInt(),_stmt.getText(_columnIndexOfScope),_stmt.getText(_columnIndexOfMemberIds),_stmt.getLong(_columnIndexOfValidFrom),_stmt.getLong(_columnIndexOfValidTo),_stmt.getText(_columnIndexOfStatus),_stmt.getLong(_columnIndexOfTotalCount).toInt(),_stmt.getLong(_columnIndexOfUsedCount).toInt(),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt))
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
   * Returns ACTIVE coupons open to all members whose validity window covers now and whose spend
   * threshold the given amount reaches.
   */
  public override suspend fun getUsableAllMemberCoupons(
    now: Long,
    thresholdFen: Long,
  ): List<CouponEntity> {
    // Both ends of the window are inclusive: with now 1000, a coupon with valid_from 1000 and
    // valid_to 1000 matches. A thresholdFen of 0 skips the threshold test altogether; otherwise a
    // coupon with threshold_fen 5000 matches for 5000 but not for 4999.
    val _sql: String =
        """
        |
        |        SELECT * FROM coupons
        |        WHERE scope = 'ALL_MEMBERS' AND status = 'ACTIVE'
        |          AND valid_from <= ? AND valid_to >= ?
        |          AND (? = 0 OR ? >= threshold_fen)
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // now fills both window placeholders and thresholdFen fills the two threshold
        // placeholders, in the order they appear in the SQL.
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, thresholdFen)
        _argIndex = 4
        _stmt.bindLong(_argIndex, thresholdFen)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCouponType: Int = getColumnIndexOrThrow(_stmt, "coupon_type")
        val _columnIndexOfThresholdFen: Int = getColumnIndexOrThrow(_stmt, "threshold_fen")
        val _columnIndexOfValueFen: Int = getColumnIndexOrThrow(_stmt, "value_fen")
        val _columnIndexOfDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "discount_per_mille")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfMemberIds: Int = getColumnIndexOrThrow(_stmt, "member_ids")
        val _columnIndexOfValidFrom: Int = getColumnIndexOrThrow(_stmt, "valid_from")
        val _columnIndexOfValidTo: Int = getColumnIndexOrThrow(_stmt, "valid_to")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "total_count")
        val _columnIndexOfUsedCount: Int = getColumnIndexOrThrow(_stmt, "used_count")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // The query has no ORDER BY, so callers get rows in whatever order SQLite returns them.
        val _result: MutableList<CouponEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CouponEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCouponType: String
          _tmpCouponType = _stmt.getText(_columnIndexOfCouponType)
          val _tmpThresholdFen: Long
          _tmpThresholdFen = _stmt.getLong(_columnIndexOfThresholdFen)
          val _tmpValueFen: Long
          _tmpValueFen = _stmt.getLong(_columnIndexOfValueFen)
          val _tmpDiscountPerMille: Int
          _tmpDiscountPerMille = _stmt.getLong(_columnIndexOfDiscountPerMille).toInt()
          val _tmpScope: String
          _tmpScope = _stmt.getText(_columnIndexOfScope)
          val _tmpMemberIds: String
          _tmpMemberIds = _stmt.getText(_columnIndexOfMemberIds)
          val _tmpValidFrom: Long
          _tmpValidFrom = _stmt.getLong(_columnIndexOfValidFrom)
          val _tmpValidTo: Long
          _tmpValidTo = _stmt.getLong(_columnIndexOfValidTo)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalCount: Int
          _tmpTotalCount = _stmt.getLong(_columnIndexOfTotalCount).toInt()
          val _tmpUsedCount: Int
          _tmpUsedCount = _stmt.getLong(_columnIndexOfUsedCount).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              CouponEntity(_tmpId,_tmpName,_tmpCouponType,_tmpThresholdFen,_tmpValueFen,_tmpDiscountPerMille,_tmpScope,_tmpMemberIds,_tmpValidFrom,_tmpValidTo,_tmpStatus,_tmpTotalCount,_tmpUsedCount,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like getUsableAllMemberCoupons but restricted to SPECIFIC_MEMBER coupons whose member_ids list
   * contains memberId.
   */
  public override suspend fun getUsableSpecificCoupons(
    memberId: Long,
    now: Long,
    thresholdFen: Long,
  ): List<CouponEntity> {
    // Wrapping member_ids in commas makes each id match only whole: for member 5, '5,12' becomes
    // ',5,12,' and contains ',5,', while '15,25' becomes ',15,25,' and does not. Ids must be
    // separated by bare commas, since '5, 12' would not match member 12.
    val _sql: String =
        """
        |
        |        SELECT * FROM coupons
        |        WHERE scope = 'SPECIFIC_MEMBER' AND status = 'ACTIVE'
        |          AND valid_from <= ? AND valid_to >= ?
        |          AND (? = 0 OR ? >= threshold_fen)
        |          AND (',' || member_ids || ',') LIKE '%,' || ? || ',%'
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, thresholdFen)
        _argIndex = 4
        _stmt.bindLong(_argIndex, thresholdFen)
        _argIndex = 5
        // memberId goes to the fifth placeholder, after the window and threshold values, because
        // binding follows the SQL and not the parameter list; SQLite turns the integer into text
        // for the LIKE concatenation.
        _stmt.bindLong(_argIndex, memberId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCouponType: Int = getColumnIndexOrThrow(_stmt, "coupon_type")
        val _columnIndexOfThresholdFen: Int = getColumnIndexOrThrow(_stmt, "threshold_fen")
        val _columnIndexOfValueFen: Int = getColumnIndexOrThrow(_stmt, "value_fen")
        val _columnIndexOfDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "discount_per_mille")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfMemberIds: Int = getColumnIndexOrThrow(_stmt, "member_ids")
        val _columnIndexOfValidFrom: Int = getColumnIndexOrThrow(_stmt, "valid_from")
        val _columnIndexOfValidTo: Int = getColumnIndexOrThrow(_stmt, "valid_to")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "total_count")
        val _columnIndexOfUsedCount: Int = getColumnIndexOrThrow(_stmt, "used_count")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // An empty list means no matching coupon, including when memberId appears in no member_ids
        // list.
        val _result: MutableList<CouponEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CouponEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCouponType: String
          _tmpCouponType = _stmt.getText(_columnIndexOfCouponType)
          val _tmpThresholdFen: Long
          _tmpThresholdFen = _stmt.getLong(_columnIndexOfThresholdFen)
          val _tmpValueFen: Long
          _tmpValueFen = _stmt.getLong(_columnIndexOfValueFen)
          val _tmpDiscountPerMille: Int
          _tmpDiscountPerMille = _stmt.getLong(_columnIndexOfDiscountPerMille).toInt()
          val _tmpScope: String
          _tmpScope = _stmt.getText(_columnIndexOfScope)
          val _tmpMemberIds: String
          _tmpMemberIds = _stmt.getText(_columnIndexOfMemberIds)
          val _tmpValidFrom: Long
          _tmpValidFrom = _stmt.getLong(_columnIndexOfValidFrom)
          val _tmpValidTo: Long
          _tmpValidTo = _stmt.getLong(_columnIndexOfValidTo)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTotalCount: Int
          _tmpTotalCount = _stmt.getLong(_columnIndexOfTotalCount).toInt()
          val _tmpUsedCount: Int
          _tmpUsedCount = _stmt.getLong(_columnIndexOfUsedCount).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              CouponEntity(_tmpId,_tmpName,_tmpCouponType,_tmpThresholdFen,_tmpValueFen,_tmpDiscountPerMille,_tmpScope,_tmpMemberIds,_tmpValidFrom,_tmpValidTo,_tmpStatus,_tmpTotalCount,_tmpUsedCount,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets status and updated_at for one coupon, whatever its current status, and returns the number
   * of rows changed, which is 0 when no coupon has that id.
   */
  public override suspend fun updateCouponStatus(
    id: Long,
    status: String,
    now: Long,
  ): Int {
    val _sql: String = "UPDATE coupons SET status = ?, updated_at = ? WHERE id = ?"
    // Runs on a writable connection inside a transaction, as the inserts do.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are bound in SQL order: status, then the timestamp, then the id in the
        // WHERE clause.
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        // step() executes the UPDATE, and the changed-row count is read on the same connection
        // straight afterwards, so it reflects this statement.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Claims one use of a coupon. The guard and the increment share one UPDATE, so there is no
   * earlier read that could go stale. A total_count of 0 means no cap. With total_count 10 and
   * used_count 9, the first call sets used_count to 10 and returns 1; the next returns 0 and
   * leaves the row unchanged.
   */
  public override suspend fun incrementUsedCount(id: Long, now: Long): Int {
    // Validity dates are not checked here, only status and remaining count; a non-ACTIVE coupon or
    // an unknown id also gives 0.
    val _sql: String =
        "UPDATE coupons SET used_count = used_count + 1, updated_at = ? WHERE id = ? AND status = 'ACTIVE' AND (total_count = 0 OR used_count < total_count)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        // The return value is the only sign of whether the use was granted, so callers must treat
        // 0 as refused.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports no type converters, since every column maps directly to Long, Int or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
