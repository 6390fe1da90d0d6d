/*
 * Implements OrderDao for a point-of-sale order store on Room's SQLite driver API, binding each
 * query or update by hand on a prepared statement. Reads run through performSuspending on a
 * read-only connection. Single writes run in their own write transaction. Flow-returning observers
 * re-run their query after any committed change to the tables they list. Rows are mapped into
 * entity and summary classes, checking nullable columns with isNull before reading them. The
 * multi-step operations (refund, add dish, reduce, remove, restore, settle) run the interface's
 * default bodies inside one transaction, and guarded UPDATEs return a changed-row count, so a 0
 * tells the caller that a status, key or compare-and-set condition did not hold.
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
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Takes the RoomDatabase in its constructor and holds one insert adapter per entity type it
 * writes. It keeps no other state, so every method opens its own connection through __db and two
 * calls share nothing except the database and any transaction the caller already holds.
 */
@Suppress("ClassName", "RedundantVisibilityModifier")
public class OrderDao_Impl(
  __db: RoomDatabase,
) : OrderDao {
  /**
   * Every query, flow and transaction below goes through this database. The constructor parameter
   * of the same name is copied into it in init.
   */
  private val __db: RoomDatabase

  /**
   * One adapter per insertable entity. Each insert method below passes its entity to the matching
   * adapter's insertAndReturnId and returns the new row id unchanged.
   */
  private val __insertAdapterOfPosOrderEntity: EntityInsertAdapter<PosOrderEntity>

  private val __insertAdapterOfPosOrderItemEntity: EntityInsertAdapter<PosOrderItemEntity>

  private val __insertAdapterOfOrderRefundEntity: EntityInsertAdapter<OrderRefundEntity>

  private val __insertAdapterOfOrderRefundSplitEntity: EntityInsertAdapter<OrderRefundSplitEntity>

  private val __insertAdapterOfMemberWalletTransactionEntity: EntityInsertAdapter<MemberWalletTransactionEntity>

  private val __insertAdapterOfCouponRedemptionEntity: EntityInsertAdapter<CouponRedemptionEntity>

  private val __insertAdapterOfMemberPointsEntity: EntityInsertAdapter<MemberPointsEntity>

  private val __insertAdapterOfMemberPointTransactionEntity: EntityInsertAdapter<MemberPointTransactionEntity>

  private val __insertAdapterOfPosOrderPaymentEntity: EntityInsertAdapter<PosOrderPaymentEntity>
  /**
   * The adapters are created once here and reused by every later insert on this DAO instance, and
   * __db is set before any of them are used.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfPosOrderEntity = PosOrderEntityInsertAdapter()
    this.__insertAdapterOfPosOrderItemEntity = PosOrderItemEntityInsertAdapter()
    this.__insertAdapterOfOrderRefundEntity = OrderRefundEntityInsertAdapter()
    this.__insertAdapterOfOrderRefundSplitEntity = OrderRefundSplitEntityInsertAdapter()
    this.__insertAdapterOfMemberWalletTransactionEntity =
        MemberWalletTransactionInsertAdapter()
    this.__insertAdapterOfCouponRedemptionEntity = CouponRedemptionEntityInsertAdapter()
    this.__insertAdapterOfMemberPointsEntity = MemberPointsEntityInsertAdapter()
    this.__insertAdapterOfMemberPointTransactionEntity = MemberPointTransactionEntityInsertAdapter()
    this.__insertAdapterOfPosOrderPaymentEntity = PosOrderPaymentEntityInsertAdapter()
  }

  /**
   * performSuspending(db, false, true) opens a writable connection inside a transaction, joining
   * one the caller already holds, as inside the wrapped default methods below. insertAndReturnId
   * returns the row id SQLite assigned to the new order row.
   */
  public override suspend fun insertOpenOrder(order: PosOrderEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPosOrderEntity.insertAndReturnId(_connection, order)
  }

  /**
   * Item rows are only inserted here. Later quantity changes go through incrementItem,
   * decrementItem or addItemQuantity, and removal goes through deleteOrderItem.
   */
  public override suspend fun insertOrderItem(item: PosOrderItemEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPosOrderItemEntity.insertAndReturnId(_connection, item)
  }

  /**
   * Refund rows written here are what countRefundsForOrder, sumRefundedForOrder,
   * maxRefundSequenceForOrder and the paid-order summaries read back. Splits for the refund go
   * through insertRefundSplit.
   */
  public override suspend fun insertRefund(refund: OrderRefundEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOrderRefundEntity.insertAndReturnId(_connection, refund)
  }

  /**
   * Split rows carry per-payment-method refund amounts. observeLedger joins them to their refund
   * on refund_id and subtracts their CASH, WECHAT, ALIPAY and BALANCE sums from the matching
   * takings.
   */
  public override suspend fun insertRefundSplit(split: OrderRefundSplitEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOrderRefundSplitEntity.insertAndReturnId(_connection, split)
  }

  /**
   * Only inserts the transaction row. The wallet balance itself changes through
   * updateMemberWalletBalance, and nothing in this class ties the two writes together outside a
   * caller's transaction.
   */
  public override suspend fun insertWalletTransaction(transaction: MemberWalletTransactionEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMemberWalletTransactionEntity.insertAndReturnId(_connection, transaction)
  }

  /**
   * Recording a redemption does not touch coupons.used_count. That counter moves only through
   * incrementCouponUsedCount.
   */
  public override suspend fun insertCouponRedemption(redemption: CouponRedemptionEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCouponRedemptionEntity.insertAndReturnId(_connection, redemption)
  }

  /**
   * Creates the points row for a member. updateMemberPoints only matches an existing row by
   * member_id, so it changes nothing and returns 0 until this insert has run.
   */
  public override suspend fun insertMemberPoints(points: MemberPointsEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMemberPointsEntity.insertAndReturnId(_connection, points)
  }

  /**
   * Inserts a points transaction row only. The member_points balance is changed separately by
   * updateMemberPoints.
   */
  public override suspend fun insertPointTransaction(transaction: MemberPointTransactionEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMemberPointTransactionEntity.insertAndReturnId(_connection, transaction)
  }

  /**
   * Payment rows feed the paymentBreakdown text in the paid-order summaries and the per-method
   * sums in observeLedger. getOrderPayments reads them back in id order.
   */
  public override suspend fun insertOrderPayment(payment: PosOrderPaymentEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPosOrderPaymentEntity.insertAndReturnId(_connection, payment)
  }

  /**
   * Runs the interface default refundPaidOrder inside one transaction.
   * performInTransactionSuspending invokes the block built by refundPaidOrderTransaction, so any
   * read or write the body makes through this DAO joins that transaction, and an exception rolls
   * all of them back.
   */
  public override suspend fun refundPaidOrder(
    orderId: Long,
    reason: RefundReason,
    note: String,
    now: Long,
    requestedAmountFen: Long?,
    refundType: String,
    refundItemsJson: String?,
  ): OrderRefundResult = performInTransactionSuspending(__db, refundPaidOrderTransaction(this@OrderDao_Impl, orderId, reason, note, now, requestedAmountFen, refundType, refundItemsJson))

  /**
   * Returns the default body's PosOrderEntity after the transaction commits. If the body throws,
   * the exception reaches the caller and nothing the body wrote through the transaction remains.
   */
  public override suspend fun addDish(
    activeKey: String,
    serviceType: OrderServiceType,
    tableId: Long?,
    tableName: String?,
    dish: DishEntity,
    categoryName: String,
    now: Long,
  ): PosOrderEntity = performInTransactionSuspending(__db, addDishTransaction(this@OrderDao_Impl, activeKey, serviceType, tableId, tableName, dish, categoryName, now))

  /**
   * reduceItem and removeItem return Unit, so a caller learns of a failure only from an exception
   * thrown by the default body, and that exception also rolls the transaction back.
   */
  public override suspend fun reduceItem(
    activeKey: String,
    orderId: Long,
    itemId: Long,
    now: Long,
  ): Unit = performInTransactionSuspending(__db, reduceItemTransaction(this@OrderDao_Impl, activeKey, orderId, itemId, now))

  public override suspend fun removeItem(
    activeKey: String,
    orderId: Long,
    itemId: Long,
    now: Long,
  ): Unit = performInTransactionSuspending(__db, removeItemTransaction(this@OrderDao_Impl, activeKey, orderId, itemId, now))

  /**
   * Passes every argument unchanged to the default restoreRemovedItem and runs it as one
   * transaction, returning its PosOrderEntity.
   */
  public override suspend fun restoreRemovedItem(
    activeKey: String,
    serviceType: OrderServiceType,
    tableId: Long?,
    tableNameSnapshot: String?,
    quickOrderNumber: String?,
    item: PosOrderItemEntity,
    now: Long,
    restore: OrderRestoreContext,
  ): PosOrderEntity = performInTransactionSuspending(__db, restoreRemovedItemTransaction(this@OrderDao_Impl, activeKey, serviceType, tableId, tableNameSnapshot, quickOrderNumber, item, now, restore))

  /**
   * Runs the default settle in one transaction. The guarded updates below (markOrderPaid,
   * updateMemberWalletBalance, updateMemberPoints, incrementCouponUsedCount) report a lost race as
   * 0 changed rows rather than by throwing, so earlier writes are undone only if the body throws
   * when it sees that 0.
   */
  public override suspend fun settle(
    activeKey: String,
    paymentMethod: PaymentMethod,
    now: Long,
    activeMember: MemberEntity?,
    memberEnabled: Boolean,
    storedValueEnabled: Boolean,
    checkoutAdjustment: CheckoutAdjustmentInput,
    couponId: Long?,
    redeemPoints: Long,
    splits: List<PaymentSplit>?,
  ): CheckoutResult = performInTransactionSuspending(__db, settleTransaction(this@OrderDao_Impl, activeKey, paymentMethod, now, activeMember, memberEnabled, storedValueEnabled, checkoutAdjustment, couponId, redeemPoints, splits))

  /**
   * Looks up the OPEN order for an active key. It returns null when none matches, including after
   * markOrderPaid has cleared the key or parkOrder has moved the status to PARKED.
   */
  public override suspend fun getOpenOrder(activeKey: String): PosOrderEntity? {
    // LIMIT 1 with no ORDER BY: if more than one OPEN row shared the key, SQLite picks which one
    // comes back.
    val _sql: String = "SELECT * FROM pos_orders WHERE active_key = ? AND status = 'OPEN' LIMIT 1"
    // performSuspending(db, true, false) gives a read-only connection with no transaction of its
    // own, and the block's last value is the method's result.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameters are numbered from 1, while the result columns read below are numbered
        // from 0.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, activeKey)
        // SELECT * columns are found by name, so a change in the column order of pos_orders does
        // not break the mapping. A renamed or dropped column makes getColumnIndexOrThrow throw
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "service_type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "table_id")
        val _columnIndexOfTableNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "table_name_snapshot")
        val _columnIndexOfActiveKey: Int = getColumnIndexOrThrow(_stmt, "active_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "payment_method")
        val _columnIndexOfRemark: Int = getColumnIndexOrThrow(_stmt, "remark")
        val _columnIndexOfSubtotalFen: Int = getColumnIndexOrThrow(_stmt, "subtotal_fen")
        val _columnIndexOfDiscountFen: Int = getColumnIndexOrThrow(_stmt, "discount_fen")
        val _columnIndexOfCheckoutAdjustmentFen: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_fen")
        val _columnIndexOfCheckoutAdjustmentReason: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_reason")
        val _columnIndexOfCheckoutAdjustmentNote: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_note")
        // Money columns hold whole fen as Long. This class only reads, writes and sums them and
        // never divides or rounds.
        val _columnIndexOfFinalAmountFen: Int = getColumnIndexOrThrow(_stmt, "final_amount_fen")
        val _columnIndexOfCouponDiscountFen: Int = getColumnIndexOrThrow(_stmt, "coupon_discount_fen")
        val _columnIndexOfPointRedeemFen: Int = getColumnIndexOrThrow(_stmt, "point_redeem_fen")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfMemberNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_name_snapshot")
        // Member name and phone are snapshots stored on the order row. They are NULL when no
        // member is attached, and updateOrderMember or markOrderPaid overwrite them.
        val _columnIndexOfMemberPhoneSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_phone_snapshot")
        val _columnIndexOfMemberDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "member_discount_per_mille")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // paid_at is written by markOrderPaid, so an order that has never gone through it normally
        // maps to paidAt null.
        val _columnIndexOfPaidAt: Int = getColumnIndexOrThrow(_stmt, "paid_at")
        val _columnIndexOfQuickOrderNumber: Int = getColumnIndexOrThrow(_stmt, "quick_order_number")
        // _result is assigned once in each branch of the step() test: a matching row maps to an
        // entity, and no row maps to null.
        val _result: PosOrderEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          // Nullable columns are tested with isNull first, because getLong on a NULL column yields
          // 0 rather than null. An order without a table therefore keeps tableId null instead of
          // 0.
          val _tmpTableId: Long?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getLong(_columnIndexOfTableId)
          }
          val _tmpTableNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfTableNameSnapshot)) {
            _tmpTableNameSnapshot = null
          } else {
            _tmpTableNameSnapshot = _stmt.getText(_columnIndexOfTableNameSnapshot)
          }
          // The entity allows a null key because markOrderPaid clears it. For a row found by
          // getOpenOrder the key always equals the bound activeKey, since NULL never matches the
          // WHERE.
          val _tmpActiveKey: String?
          if (_stmt.isNull(_columnIndexOfActiveKey)) {
            _tmpActiveKey = null
          } else {
            _tmpActiveKey = _stmt.getText(_columnIndexOfActiveKey)
          }
          // status is read as raw text such as OPEN or PARKED. This class compares it only inside
          // SQL and never converts it to an enum.
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPaymentMethod: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          // remark, checkout_adjustment_reason and checkout_adjustment_note are read without
          // isNull, so rows are expected to hold text in these columns.
          val _tmpRemark: String
          _tmpRemark = _stmt.getText(_columnIndexOfRemark)
          val _tmpSubtotalFen: Long
          _tmpSubtotalFen = _stmt.getLong(_columnIndexOfSubtotalFen)
          val _tmpDiscountFen: Long
          _tmpDiscountFen = _stmt.getLong(_columnIndexOfDiscountFen)
          val _tmpCheckoutAdjustmentFen: Long
          _tmpCheckoutAdjustmentFen = _stmt.getLong(_columnIndexOfCheckoutAdjustmentFen)
          val _tmpCheckoutAdjustmentReason: String
          _tmpCheckoutAdjustmentReason = _stmt.getText(_columnIndexOfCheckoutAdjustmentReason)
          val _tmpCheckoutAdjustmentNote: String
          _tmpCheckoutAdjustmentNote = _stmt.getText(_columnIndexOfCheckoutAdjustmentNote)
          val _tmpFinalAmountFen: Long
          _tmpFinalAmountFen = _stmt.getLong(_columnIndexOfFinalAmountFen)
          val _tmpCouponDiscountFen: Long
          _tmpCouponDiscountFen = _stmt.getLong(_columnIndexOfCouponDiscountFen)
          val _tmpPointRedeemFen: Long
          _tmpPointRedeemFen = _stmt.getLong(_columnIndexOfPointRedeemFen)
          val _tmpMemberId: Long?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          }
          val _tmpMemberNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberNameSnapshot)) {
            _tmpMemberNameSnapshot = null
          } else {
            _tmpMemberNameSnapshot = _stmt.getText(_columnIndexOfMemberNameSnapshot)
          }
          val _tmpMemberPhoneSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberPhoneSnapshot)) {
            _tmpMemberPhoneSnapshot = null
          } else {
            _tmpMemberPhoneSnapshot = _stmt.getText(_columnIndexOfMemberPhoneSnapshot)
          }
          // member_discount_per_mille is stored as an integer and narrowed from Long with toInt,
          // which keeps only the low 32 bits of an out-of-range value.
          val _tmpMemberDiscountPerMille: Int
          _tmpMemberDiscountPerMille = _stmt.getLong(_columnIndexOfMemberDiscountPerMille).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPaidAt: Long?
          if (_stmt.isNull(_columnIndexOfPaidAt)) {
            _tmpPaidAt = null
          } else {
            _tmpPaidAt = _stmt.getLong(_columnIndexOfPaidAt)
          }
          val _tmpQuickOrderNumber: String?
          if (_stmt.isNull(_columnIndexOfQuickOrderNumber)) {
            _tmpQuickOrderNumber = null
          } else {
            _tmpQuickOrderNumber = _stmt.getText(_columnIndexOfQuickOrderNumber)
          }
          // Arguments are passed positionally in the constructor's order, so adding or reordering
          // a PosOrderEntity field means changing every such call in this class.
          _result = PosOrderEntity(_tmpId,_tmpServiceType,_tmpTableId,_tmpTableNameSnapshot,_tmpActiveKey,_tmpStatus,_tmpPaymentMethod,_tmpRemark,_tmpSubtotalFen,_tmpDiscountFen,_tmpCheckoutAdjustmentFen,_tmpCheckoutAdjustmentReason,_tmpCheckoutAdjustmentNote,_tmpFinalAmountFen,_tmpCouponDiscountFen,_tmpPointRedeemFen,_tmpMemberId,_tmpMemberNameSnapshot,_tmpMemberPhoneSnapshot,_tmpMemberDiscountPerMille,_tmpCreatedAt,_tmpUpdatedAt,_tmpPaidAt,_tmpQuickOrderNumber)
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
   * Same mapping as getOpenOrder, but keyed by id with no status filter, so it returns the row
   * whatever its status, or null if the id is absent.
   */
  public override suspend fun getOrderById(orderId: Long): PosOrderEntity? {
    val _sql: String = "SELECT * FROM pos_orders WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // id is bound with bindLong. The rest of the block repeats the name-based lookup and null
        // checks of getOpenOrder.
        _stmt.bindLong(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "service_type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "table_id")
        val _columnIndexOfTableNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "table_name_snapshot")
        val _columnIndexOfActiveKey: Int = getColumnIndexOrThrow(_stmt, "active_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "payment_method")
        val _columnIndexOfRemark: Int = getColumnIndexOrThrow(_stmt, "remark")
        val _columnIndexOfSubtotalFen: Int = getColumnIndexOrThrow(_stmt, "subtotal_fen")
        val _columnIndexOfDiscountFen: Int = getColumnIndexOrThrow(_stmt, "discount_fen")
        val _columnIndexOfCheckoutAdjustmentFen: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_fen")
        val _columnIndexOfCheckoutAdjustmentReason: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_reason")
        val _columnIndexOfCheckoutAdjustmentNote: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_note")
        val _columnIndexOfFinalAmountFen: Int = getColumnIndexOrThrow(_stmt, "final_amount_fen")
        val _columnIndexOfCouponDiscountFen: Int = getColumnIndexOrThrow(_stmt, "coupon_discount_fen")
        val _columnIndexOfPointRedeemFen: Int = getColumnIndexOrThrow(_stmt, "point_redeem_fen")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfMemberNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_name_snapshot")
        val _columnIndexOfMemberPhoneSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_phone_snapshot")
        val _columnIndexOfMemberDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "member_discount_per_mille")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPaidAt: Int = getColumnIndexOrThrow(_stmt, "paid_at")
        val _columnIndexOfQuickOrderNumber: Int = getColumnIndexOrThrow(_stmt, "quick_order_number")
        val _result: PosOrderEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTableId: Long?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getLong(_columnIndexOfTableId)
          }
          val _tmpTableNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfTableNameSnapshot)) {
            _tmpTableNameSnapshot = null
          } else {
            _tmpTableNameSnapshot = _stmt.getText(_columnIndexOfTableNameSnapshot)
          }
          // Unlike getOpenOrder, rows found here may already be paid, so activeKey can come back
          // null.
          val _tmpActiveKey: String?
          if (_stmt.isNull(_columnIndexOfActiveKey)) {
            _tmpActiveKey = null
          } else {
            _tmpActiveKey = _stmt.getText(_columnIndexOfActiveKey)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPaymentMethod: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          val _tmpRemark: String
          _tmpRemark = _stmt.getText(_columnIndexOfRemark)
          val _tmpSubtotalFen: Long
          _tmpSubtotalFen = _stmt.getLong(_columnIndexOfSubtotalFen)
          val _tmpDiscountFen: Long
          _tmpDiscountFen = _stmt.getLong(_columnIndexOfDiscountFen)
          val _tmpCheckoutAdjustmentFen: Long
          _tmpCheckoutAdjustmentFen = _stmt.getLong(_columnIndexOfCheckoutAdjustmentFen)
          val _tmpCheckoutAdjustmentReason: String
          _tmpCheckoutAdjustmentReason = _stmt.getText(_columnIndexOfCheckoutAdjustmentReason)
          val _tmpCheckoutAdjustmentNote: String
          _tmpCheckoutAdjustmentNote = _stmt.getText(_columnIndexOfCheckoutAdjustmentNote)
          val _tmpFinalAmountFen: Long
          _tmpFinalAmountFen = _stmt.getLong(_columnIndexOfFinalAmountFen)
          val _tmpCouponDiscountFen: Long
          _tmpCouponDiscountFen = _stmt.getLong(_columnIndexOfCouponDiscountFen)
          val _tmpPointRedeemFen: Long
          _tmpPointRedeemFen = _stmt.getLong(_columnIndexOfPointRedeemFen)
          val _tmpMemberId: Long?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          }
          val _tmpMemberNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberNameSnapshot)) {
            _tmpMemberNameSnapshot = null
          } else {
            _tmpMemberNameSnapshot = _stmt.getText(_columnIndexOfMemberNameSnapshot)
          }
          val _tmpMemberPhoneSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberPhoneSnapshot)) {
            _tmpMemberPhoneSnapshot = null
          } else {
            _tmpMemberPhoneSnapshot = _stmt.getText(_columnIndexOfMemberPhoneSnapshot)
          }
          val _tmpMemberDiscountPerMille: Int
          _tmpMemberDiscountPerMille = _stmt.getLong(_columnIndexOfMemberDiscountPerMille).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPaidAt: Long?
          if (_stmt.isNull(_columnIndexOfPaidAt)) {
            _tmpPaidAt = null
          } else {
            _tmpPaidAt = _stmt.getLong(_columnIndexOfPaidAt)
          }
          val _tmpQuickOrderNumber: String?
          if (_stmt.isNull(_columnIndexOfQuickOrderNumber)) {
            _tmpQuickOrderNumber = null
          } else {
            _tmpQuickOrderNumber = _stmt.getText(_columnIndexOfQuickOrderNumber)
          }
          _result = PosOrderEntity(_tmpId,_tmpServiceType,_tmpTableId,_tmpTableNameSnapshot,_tmpActiveKey,_tmpStatus,_tmpPaymentMethod,_tmpRemark,_tmpSubtotalFen,_tmpDiscountFen,_tmpCheckoutAdjustmentFen,_tmpCheckoutAdjustmentReason,_tmpCheckoutAdjustmentNote,_tmpFinalAmountFen,_tmpCouponDiscountFen,_tmpPointRedeemFen,_tmpMemberId,_tmpMemberNameSnapshot,_tmpMemberPhoneSnapshot,_tmpMemberDiscountPerMille,_tmpCreatedAt,_tmpUpdatedAt,_tmpPaidAt,_tmpQuickOrderNumber)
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
   * Emits the OPEN orders that still hold an active key, most recently updated first, and emits a
   * fresh list whenever pos_orders changes.
   */
  public override fun observeOpenOrders(): Flow<List<PosOrderEntity>> {
    // active_key IS NOT NULL leaves out OPEN rows whose key is cleared. Ordering by updated_at
    // DESC means any update that sets updated_at, such as touchOpenOrder or updateRemark, moves
    // the order to the front.
    val _sql: String = "SELECT * FROM pos_orders WHERE status = 'OPEN' AND active_key IS NOT NULL ORDER BY updated_at DESC"
    // createFlow(db, false, tables) runs the block when collected and again after committed writes
    // to the listed tables. With only pos_orders listed, a change to item rows alone does not
    // produce a new list here.
    return createFlow(__db, false, arrayOf("pos_orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "service_type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "table_id")
        val _columnIndexOfTableNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "table_name_snapshot")
        val _columnIndexOfActiveKey: Int = getColumnIndexOrThrow(_stmt, "active_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "payment_method")
        val _columnIndexOfRemark: Int = getColumnIndexOrThrow(_stmt, "remark")
        val _columnIndexOfSubtotalFen: Int = getColumnIndexOrThrow(_stmt, "subtotal_fen")
        val _columnIndexOfDiscountFen: Int = getColumnIndexOrThrow(_stmt, "discount_fen")
        val _columnIndexOfCheckoutAdjustmentFen: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_fen")
        val _columnIndexOfCheckoutAdjustmentReason: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_reason")
        val _columnIndexOfCheckoutAdjustmentNote: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_note")
        val _columnIndexOfFinalAmountFen: Int = getColumnIndexOrThrow(_stmt, "final_amount_fen")
        val _columnIndexOfCouponDiscountFen: Int = getColumnIndexOrThrow(_stmt, "coupon_discount_fen")
        val _columnIndexOfPointRedeemFen: Int = getColumnIndexOrThrow(_stmt, "point_redeem_fen")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfMemberNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_name_snapshot")
        val _columnIndexOfMemberPhoneSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_phone_snapshot")
        val _columnIndexOfMemberDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "member_discount_per_mille")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPaidAt: Int = getColumnIndexOrThrow(_stmt, "paid_at")
        val _columnIndexOfQuickOrderNumber: Int = getColumnIndexOrThrow(_stmt, "quick_order_number")
        // An empty table yields an empty list, never null.
        val _result: MutableList<PosOrderEntity> = mutableListOf()
        // One PosOrderEntity per row, in the SQL's order.
        while (_stmt.step()) {
          val _item: PosOrderEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTableId: Long?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getLong(_columnIndexOfTableId)
          }
          val _tmpTableNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfTableNameSnapshot)) {
            _tmpTableNameSnapshot = null
          } else {
            _tmpTableNameSnapshot = _stmt.getText(_columnIndexOfTableNameSnapshot)
          }
          val _tmpActiveKey: String?
          if (_stmt.isNull(_columnIndexOfActiveKey)) {
            _tmpActiveKey = null
          } else {
            _tmpActiveKey = _stmt.getText(_columnIndexOfActiveKey)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPaymentMethod: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          val _tmpRemark: String
          _tmpRemark = _stmt.getText(_columnIndexOfRemark)
          val _tmpSubtotalFen: Long
          _tmpSubtotalFen = _stmt.getLong(_columnIndexOfSubtotalFen)
          val _tmpDiscountFen: Long
          _tmpDiscountFen = _stmt.getLong(_columnIndexOfDiscountFen)
          val _tmpCheckoutAdjustmentFen: Long
          _tmpCheckoutAdjustmentFen = _stmt.getLong(_columnIndexOfCheckoutAdjustmentFen)
          val _tmpCheckoutAdjustmentReason: String
          _tmpCheckoutAdjustmentReason = _stmt.getText(_columnIndexOfCheckoutAdjustmentReason)
          val _tmpCheckoutAdjustmentNote: String
          _tmpCheckoutAdjustmentNote = _stmt.getText(_columnIndexOfCheckoutAdjustmentNote)
          val _tmpFinalAmountFen: Long
          _tmpFinalAmountFen = _stmt.getLong(_columnIndexOfFinalAmountFen)
          val _tmpCouponDiscountFen: Long
          _tmpCouponDiscountFen = _stmt.getLong(_columnIndexOfCouponDiscountFen)
          val _tmpPointRedeemFen: Long
          _tmpPointRedeemFen = _stmt.getLong(_columnIndexOfPointRedeemFen)
          val _tmpMemberId: Long?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          }
          val _tmpMemberNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberNameSnapshot)) {
            _tmpMemberNameSnapshot = null
          } else {
            _tmpMemberNameSnapshot = _stmt.getText(_columnIndexOfMemberNameSnapshot)
          }
          val _tmpMemberPhoneSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberPhoneSnapshot)) {
            _tmpMemberPhoneSnapshot = null
          } else {
            _tmpMemberPhoneSnapshot = _stmt.getText(_columnIndexOfMemberPhoneSnapshot)
          }
          val _tmpMemberDiscountPerMille: Int
          _tmpMemberDiscountPerMille = _stmt.getLong(_columnIndexOfMemberDiscountPerMille).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPaidAt: Long?
          if (_stmt.isNull(_columnIndexOfPaidAt)) {
            _tmpPaidAt = null
          } else {
            _tmpPaidAt = _stmt.getLong(_columnIndexOfPaidAt)
          }
          val _tmpQuickOrderNumber: String?
          if (_stmt.isNull(_columnIndexOfQuickOrderNumber)) {
            _tmpQuickOrderNumber = null
          } else {
            _tmpQuickOrderNumber = _stmt.getText(_columnIndexOfQuickOrderNumber)
          }
          _item = PosOrderEntity(_tmpId,_tmpServiceType,_tmpTableId,_tmpTableNameSnapshot,_tmpActiveKey,_tmpStatus,_tmpPaymentMethod,_tmpRemark,_tmpSubtotalFen,_tmpDiscountFen,_tmpCheckoutAdjustmentFen,_tmpCheckoutAdjustmentReason,_tmpCheckoutAdjustmentNote,_tmpFinalAmountFen,_tmpCouponDiscountFen,_tmpPointRedeemFen,_tmpMemberId,_tmpMemberNameSnapshot,_tmpMemberPhoneSnapshot,_tmpMemberDiscountPerMille,_tmpCreatedAt,_tmpUpdatedAt,_tmpPaidAt,_tmpQuickOrderNumber)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists OPEN quick orders oldest first.
   */
  public override fun observeOpenQuickOrders(): Flow<List<PosOrderEntity>> {
    // created_at ascending with id breaking ties, so two orders with the same created_at come out
    // in id order. There is no active_key filter, unlike observeOpenOrders.
    val _sql: String = "SELECT * FROM pos_orders WHERE status = 'OPEN' AND service_type = 'QUICK' ORDER BY created_at, id"
    return createFlow(__db, false, arrayOf("pos_orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "service_type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "table_id")
        val _columnIndexOfTableNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "table_name_snapshot")
        val _columnIndexOfActiveKey: Int = getColumnIndexOrThrow(_stmt, "active_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "payment_method")
        val _columnIndexOfRemark: Int = getColumnIndexOrThrow(_stmt, "remark")
        val _columnIndexOfSubtotalFen: Int = getColumnIndexOrThrow(_stmt, "subtotal_fen")
        val _columnIndexOfDiscountFen: Int = getColumnIndexOrThrow(_stmt, "discount_fen")
        val _columnIndexOfCheckoutAdjustmentFen: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_fen")
        val _columnIndexOfCheckoutAdjustmentReason: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_reason")
        val _columnIndexOfCheckoutAdjustmentNote: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_note")
        val _columnIndexOfFinalAmountFen: Int = getColumnIndexOrThrow(_stmt, "final_amount_fen")
        val _columnIndexOfCouponDiscountFen: Int = getColumnIndexOrThrow(_stmt, "coupon_discount_fen")
        val _columnIndexOfPointRedeemFen: Int = getColumnIndexOrThrow(_stmt, "point_redeem_fen")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfMemberNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_name_snapshot")
        val _columnIndexOfMemberPhoneSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_phone_snapshot")
        val _columnIndexOfMemberDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "member_discount_per_mille")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPaidAt: Int = getColumnIndexOrThrow(_stmt, "paid_at")
        val _columnIndexOfQuickOrderNumber: Int = getColumnIndexOrThrow(_stmt, "quick_order_number")
        val _result: MutableList<PosOrderEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PosOrderEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTableId: Long?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getLong(_columnIndexOfTableId)
          }
          val _tmpTableNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfTableNameSnapshot)) {
            _tmpTableNameSnapshot = null
          } else {
            _tmpTableNameSnapshot = _stmt.getText(_columnIndexOfTableNameSnapshot)
          }
          // Quick orders are not filtered on active_key here, so a listed row can carry a null
          // key.
          val _tmpActiveKey: String?
          if (_stmt.isNull(_columnIndexOfActiveKey)) {
            _tmpActiveKey = null
          } else {
            _tmpActiveKey = _stmt.getText(_columnIndexOfActiveKey)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPaymentMethod: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          val _tmpRemark: String
          _tmpRemark = _stmt.getText(_columnIndexOfRemark)
          val _tmpSubtotalFen: Long
          _tmpSubtotalFen = _stmt.getLong(_columnIndexOfSubtotalFen)
          val _tmpDiscountFen: Long
          _tmpDiscountFen = _stmt.getLong(_columnIndexOfDiscountFen)
          val _tmpCheckoutAdjustmentFen: Long
          _tmpCheckoutAdjustmentFen = _stmt.getLong(_columnIndexOfCheckoutAdjustmentFen)
          val _tmpCheckoutAdjustmentReason: String
          _tmpCheckoutAdjustmentReason = _stmt.getText(_columnIndexOfCheckoutAdjustmentReason)
          val _tmpCheckoutAdjustmentNote: String
          _tmpCheckoutAdjustmentNote = _stmt.getText(_columnIndexOfCheckoutAdjustmentNote)
          val _tmpFinalAmountFen: Long
          _tmpFinalAmountFen = _stmt.getLong(_columnIndexOfFinalAmountFen)
          val _tmpCouponDiscountFen: Long
          _tmpCouponDiscountFen = _stmt.getLong(_columnIndexOfCouponDiscountFen)
          val _tmpPointRedeemFen: Long
          _tmpPointRedeemFen = _stmt.getLong(_columnIndexOfPointRedeemFen)
          val _tmpMemberId: Long?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          }
          val _tmpMemberNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberNameSnapshot)) {
            _tmpMemberNameSnapshot = null
          } else {
            _tmpMemberNameSnapshot = _stmt.getText(_columnIndexOfMemberNameSnapshot)
          }
          val _tmpMemberPhoneSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberPhoneSnapshot)) {
            _tmpMemberPhoneSnapshot = null
          } else {
            _tmpMemberPhoneSnapshot = _stmt.getText(_columnIndexOfMemberPhoneSnapshot)
          }
          val _tmpMemberDiscountPerMille: Int
          _tmpMemberDiscountPerMille = _stmt.getLong(_columnIndexOfMemberDiscountPerMille).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPaidAt: Long?
          if (_stmt.isNull(_columnIndexOfPaidAt)) {
            _tmpPaidAt = null
          } else {
            _tmpPaidAt = _stmt.getLong(_columnIndexOfPaidAt)
          }
          val _tmpQuickOrderNumber: String?
          if (_stmt.isNull(_columnIndexOfQuickOrderNumber)) {
            _tmpQuickOrderNumber = null
          } else {
            _tmpQuickOrderNumber = _stmt.getText(_columnIndexOfQuickOrderNumber)
          }
          _item = PosOrderEntity(_tmpId,_tmpServiceType,_tmpTableId,_tmpTableNameSnapshot,_tmpActiveKey,_tmpStatus,_tmpPaymentMethod,_tmpRemark,_tmpSubtotalFen,_tmpDiscountFen,_tmpCheckoutAdjustmentFen,_tmpCheckoutAdjustmentReason,_tmpCheckoutAdjustmentNote,_tmpFinalAmountFen,_tmpCouponDiscountFen,_tmpPointRedeemFen,_tmpMemberId,_tmpMemberNameSnapshot,_tmpMemberPhoneSnapshot,_tmpMemberDiscountPerMille,_tmpCreatedAt,_tmpUpdatedAt,_tmpPaidAt,_tmpQuickOrderNumber)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists PARKED orders, most recently updated first.
   */
  public override fun observeParkedOrders(): Flow<List<PosOrderEntity>> {
    // parkOrder and resumeOrder change only status and updated_at, so a parked row keeps its
    // active key and item rows while it sits in this list.
    val _sql: String = "SELECT * FROM pos_orders WHERE status = 'PARKED' ORDER BY updated_at DESC"
    return createFlow(__db, false, arrayOf("pos_orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "service_type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "table_id")
        val _columnIndexOfTableNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "table_name_snapshot")
        val _columnIndexOfActiveKey: Int = getColumnIndexOrThrow(_stmt, "active_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "payment_method")
        val _columnIndexOfRemark: Int = getColumnIndexOrThrow(_stmt, "remark")
        val _columnIndexOfSubtotalFen: Int = getColumnIndexOrThrow(_stmt, "subtotal_fen")
        val _columnIndexOfDiscountFen: Int = getColumnIndexOrThrow(_stmt, "discount_fen")
        val _columnIndexOfCheckoutAdjustmentFen: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_fen")
        val _columnIndexOfCheckoutAdjustmentReason: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_reason")
        val _columnIndexOfCheckoutAdjustmentNote: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_note")
        val _columnIndexOfFinalAmountFen: Int = getColumnIndexOrThrow(_stmt, "final_amount_fen")
        val _columnIndexOfCouponDiscountFen: Int = getColumnIndexOrThrow(_stmt, "coupon_discount_fen")
        val _columnIndexOfPointRedeemFen: Int = getColumnIndexOrThrow(_stmt, "point_redeem_fen")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfMemberNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_name_snapshot")
        val _columnIndexOfMemberPhoneSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_phone_snapshot")
        val _columnIndexOfMemberDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "member_discount_per_mille")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPaidAt: Int = getColumnIndexOrThrow(_stmt, "paid_at")
        val _columnIndexOfQuickOrderNumber: Int = getColumnIndexOrThrow(_stmt, "quick_order_number")
        val _result: MutableList<PosOrderEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PosOrderEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTableId: Long?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getLong(_columnIndexOfTableId)
          }
          val _tmpTableNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfTableNameSnapshot)) {
            _tmpTableNameSnapshot = null
          } else {
            _tmpTableNameSnapshot = _stmt.getText(_columnIndexOfTableNameSnapshot)
          }
          val _tmpActiveKey: String?
          if (_stmt.isNull(_columnIndexOfActiveKey)) {
            _tmpActiveKey = null
          } else {
            _tmpActiveKey = _stmt.getText(_columnIndexOfActiveKey)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPaymentMethod: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          val _tmpRemark: String
          _tmpRemark = _stmt.getText(_columnIndexOfRemark)
          val _tmpSubtotalFen: Long
          _tmpSubtotalFen = _stmt.getLong(_columnIndexOfSubtotalFen)
          val _tmpDiscountFen: Long
          _tmpDiscountFen = _stmt.getLong(_columnIndexOfDiscountFen)
          val _tmpCheckoutAdjustmentFen: Long
          _tmpCheckoutAdjustmentFen = _stmt.getLong(_columnIndexOfCheckoutAdjustmentFen)
          val _tmpCheckoutAdjustmentReason: String
          _tmpCheckoutAdjustmentReason = _stmt.getText(_columnIndexOfCheckoutAdjustmentReason)
          val _tmpCheckoutAdjustmentNote: String
          _tmpCheckoutAdjustmentNote = _stmt.getText(_columnIndexOfCheckoutAdjustmentNote)
          val _tmpFinalAmountFen: Long
          _tmpFinalAmountFen = _stmt.getLong(_columnIndexOfFinalAmountFen)
          val _tmpCouponDiscountFen: Long
          _tmpCouponDiscountFen = _stmt.getLong(_columnIndexOfCouponDiscountFen)
          val _tmpPointRedeemFen: Long
          _tmpPointRedeemFen = _stmt.getLong(_columnIndexOfPointRedeemFen)
          val _tmpMemberId: Long?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          }
          val _tmpMemberNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberNameSnapshot)) {
            _tmpMemberNameSnapshot = null
          } else {
            _tmpMemberNameSnapshot = _stmt.getText(_columnIndexOfMemberNameSnapshot)
          }
          val _tmpMemberPhoneSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberPhoneSnapshot)) {
            _tmpMemberPhoneSnapshot = null
          } else {
            _tmpMemberPhoneSnapshot = _stmt.getText(_columnIndexOfMemberPhoneSnapshot)
          }
          val _tmpMemberDiscountPerMille: Int
          _tmpMemberDiscountPerMille = _stmt.getLong(_columnIndexOfMemberDiscountPerMille).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPaidAt: Long?
          if (_stmt.isNull(_columnIndexOfPaidAt)) {
            _tmpPaidAt = null
          } else {
            _tmpPaidAt = _stmt.getLong(_columnIndexOfPaidAt)
          }
          val _tmpQuickOrderNumber: String?
          if (_stmt.isNull(_columnIndexOfQuickOrderNumber)) {
            _tmpQuickOrderNumber = null
          } else {
            _tmpQuickOrderNumber = _stmt.getText(_columnIndexOfQuickOrderNumber)
          }
          _item = PosOrderEntity(_tmpId,_tmpServiceType,_tmpTableId,_tmpTableNameSnapshot,_tmpActiveKey,_tmpStatus,_tmpPaymentMethod,_tmpRemark,_tmpSubtotalFen,_tmpDiscountFen,_tmpCheckoutAdjustmentFen,_tmpCheckoutAdjustmentReason,_tmpCheckoutAdjustmentNote,_tmpFinalAmountFen,_tmpCouponDiscountFen,_tmpPointRedeemFen,_tmpMemberId,_tmpMemberNameSnapshot,_tmpMemberPhoneSnapshot,_tmpMemberDiscountPerMille,_tmpCreatedAt,_tmpUpdatedAt,_tmpPaidAt,_tmpQuickOrderNumber)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one summary per OPEN quick order that has a number, newest update first.
   */
  public override fun observeOpenQuickOrderSummaries(): Flow<List<OpenQuickOrderSummary>> {
    // LEFT JOIN keeps quick orders with no item rows. For them SUM is NULL and COALESCE turns both
    // totals into 0. For lines of 2 × 1500 and 1 × 800 fen the row gets totalFen 3800 and
    // itemCount 3. Ties on updated_at fall back to the higher id first.
    val _sql: String = """
        |
        |        SELECT o.id AS orderId, o.quick_order_number AS quickOrderNumber,
        |               COALESCE(SUM(i.unit_price_fen * i.quantity), 0) AS totalFen,
        |               COALESCE(SUM(i.quantity), 0) AS itemCount,
        |               o.created_at AS createdAt, o.updated_at AS updatedAt
        |        FROM pos_orders o
        |        LEFT JOIN pos_order_items i ON i.order_id = o.id
        |        WHERE o.status = 'OPEN' AND o.service_type = 'QUICK' AND o.quick_order_number IS NOT NULL
        |        GROUP BY o.id
        |        ORDER BY o.updated_at DESC, o.id DESC
        |        
        """.trimMargin()
    // Both tables are listed, so adding, changing or deleting an item re-runs the query as well as
    // any change to an order row.
    return createFlow(__db, false, arrayOf("pos_orders", "pos_order_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<OpenQuickOrderSummary> = mutableListOf()
        while (_stmt.step()) {
          val _item: OpenQuickOrderSummary
          val _tmpOrderId: Long
          // Columns are read by position 0 to 5 in the SELECT's order, not by name, so changing
          // the SELECT list means updating these indexes.
          _tmpOrderId = _stmt.getLong(0)
          val _tmpQuickOrderNumber: String
          // quickOrderNumber is read without an isNull check because the WHERE admits only rows
          // where it is not NULL.
          _tmpQuickOrderNumber = _stmt.getText(1)
          val _tmpTotalFen: Long
          _tmpTotalFen = _stmt.getLong(2)
          val _tmpItemCount: Int
          // The quantity sum is narrowed to Int with toInt.
          _tmpItemCount = _stmt.getLong(3).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(4)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(5)
          _item = OpenQuickOrderSummary(_tmpOrderId,_tmpQuickOrderNumber,_tmpTotalFen,_tmpItemCount,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the item total of every OPEN order, dine-in or quick, whether or not it has an active
   * key.
   */
  public override fun observeOpenOrderTotals(): Flow<List<OpenOrderTotal>> {
    // Totals are raw unit price × quantity, taken before any discount or adjustment columns on the
    // order. An order with no lines gets 0 through the LEFT JOIN and COALESCE. Rows come back in
    // no stated order.
    val _sql: String = "SELECT o.id AS orderId, COALESCE(SUM(i.unit_price_fen * i.quantity), 0) AS " + "totalFen FROM pos_orders o LEFT JOIN pos_order_items i ON i.order_id = o.id WHERE o.status" + " = 'OPEN' GROUP BY o.id"
    return createFlow(__db, false, arrayOf("pos_orders", "pos_order_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<OpenOrderTotal> = mutableListOf()
        while (_stmt.step()) {
          val _item: OpenOrderTotal
          val _tmpOrderId: Long
          _tmpOrderId = _stmt.getLong(0)
          val _tmpTotalFen: Long
          _tmpTotalFen = _stmt.getLong(1)
          _item = OpenOrderTotal(_tmpOrderId,_tmpTotalFen)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts quick orders of any status created in the half-open window.
   */
  public override suspend fun countQuickOrdersInRange(startAt: Long, endAt: Long): Int {
    // startAt <= created_at < endAt: for back-to-back windows, an order created exactly at the
    // shared boundary counts only in the later one.
    val _sql: String = "SELECT COUNT(*) FROM pos_orders WHERE service_type = 'QUICK' AND created_at " +
            ">= ? AND created_at < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endAt)
        val _result: Int
        if (_stmt.step()) {
          // COUNT(*) always returns one row, so the else branch is only a fallback for step()
          // returning false.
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
   * Counts finished orders for the whole table, with no time window.
   */
  public override suspend fun countCompletedOrders(): Long {
    // Only status PAID or REFUNDED is counted. PARTIALLY_REFUNDED rows, which the paid-order and
    // ledger queries include, are not counted here.
    val _sql: String = "SELECT COUNT(*) FROM pos_orders WHERE status IN ('PAID', 'REFUNDED')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds an OPEN quick order by its number, or returns null.
   */
  public override suspend fun getOpenQuickOrder(number: String): PosOrderEntity? {
    // The number is matched exactly and only among OPEN quick orders, so a number still held by a
    // PAID or PARKED order does not match.
    val _sql: String = "SELECT * FROM pos_orders WHERE status = 'OPEN' AND service_type = 'QUICK' " +
            "AND quick_order_number = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, number)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "service_type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "table_id")
        val _columnIndexOfTableNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "table_name_snapshot")
        val _columnIndexOfActiveKey: Int = getColumnIndexOrThrow(_stmt, "active_key")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "payment_method")
        val _columnIndexOfRemark: Int = getColumnIndexOrThrow(_stmt, "remark")
        val _columnIndexOfSubtotalFen: Int = getColumnIndexOrThrow(_stmt, "subtotal_fen")
        val _columnIndexOfDiscountFen: Int = getColumnIndexOrThrow(_stmt, "discount_fen")
        val _columnIndexOfCheckoutAdjustmentFen: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_fen")
        val _columnIndexOfCheckoutAdjustmentReason: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_reason")
        val _columnIndexOfCheckoutAdjustmentNote: Int = getColumnIndexOrThrow(_stmt, "checkout_adjustment_note")
        val _columnIndexOfFinalAmountFen: Int = getColumnIndexOrThrow(_stmt, "final_amount_fen")
        val _columnIndexOfCouponDiscountFen: Int = getColumnIndexOrThrow(_stmt, "coupon_discount_fen")
        val _columnIndexOfPointRedeemFen: Int = getColumnIndexOrThrow(_stmt, "point_redeem_fen")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfMemberNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_name_snapshot")
        val _columnIndexOfMemberPhoneSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_phone_snapshot")
        val _columnIndexOfMemberDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "member_discount_per_mille")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfPaidAt: Int = getColumnIndexOrThrow(_stmt, "paid_at")
        val _columnIndexOfQuickOrderNumber: Int = getColumnIndexOrThrow(_stmt, "quick_order_number")
        val _result: PosOrderEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTableId: Long?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getLong(_columnIndexOfTableId)
          }
          val _tmpTableNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfTableNameSnapshot)) {
            _tmpTableNameSnapshot = null
          } else {
            _tmpTableNameSnapshot = _stmt.getText(_columnIndexOfTableNameSnapshot)
          }
          val _tmpActiveKey: String?
          if (_stmt.isNull(_columnIndexOfActiveKey)) {
            _tmpActiveKey = null
          } else {
            _tmpActiveKey = _stmt.getText(_columnIndexOfActiveKey)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPaymentMethod: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          val _tmpRemark: String
          _tmpRemark = _stmt.getText(_columnIndexOfRemark)
          val _tmpSubtotalFen: Long
          _tmpSubtotalFen = _stmt.getLong(_columnIndexOfSubtotalFen)
          val _tmpDiscountFen: Long
          _tmpDiscountFen = _stmt.getLong(_columnIndexOfDiscountFen)
          val _tmpCheckoutAdjustmentFen: Long
          _tmpCheckoutAdjustmentFen = _stmt.getLong(_columnIndexOfCheckoutAdjustmentFen)
          val _tmpCheckoutAdjustmentReason: String
          _tmpCheckoutAdjustmentReason = _stmt.getText(_columnIndexOfCheckoutAdjustmentReason)
          val _tmpCheckoutAdjustmentNote: String
          _tmpCheckoutAdjustmentNote = _stmt.getText(_columnIndexOfCheckoutAdjustmentNote)
          val _tmpFinalAmountFen: Long
          _tmpFinalAmountFen = _stmt.getLong(_columnIndexOfFinalAmountFen)
          val _tmpCouponDiscountFen: Long
          _tmpCouponDiscountFen = _stmt.getLong(_columnIndexOfCouponDiscountFen)
          val _tmpPointRedeemFen: Long
          _tmpPointRedeemFen = _stmt.getLong(_columnIndexOfPointRedeemFen)
          val _tmpMemberId: Long?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          }
          val _tmpMemberNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberNameSnapshot)) {
            _tmpMemberNameSnapshot = null
          } else {
            _tmpMemberNameSnapshot = _stmt.getText(_columnIndexOfMemberNameSnapshot)
          }
          val _tmpMemberPhoneSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberPhoneSnapshot)) {
            _tmpMemberPhoneSnapshot = null
          } else {
            _tmpMemberPhoneSnapshot = _stmt.getText(_columnIndexOfMemberPhoneSnapshot)
          }
          val _tmpMemberDiscountPerMille: Int
          _tmpMemberDiscountPerMille = _stmt.getLong(_columnIndexOfMemberDiscountPerMille).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpPaidAt: Long?
          if (_stmt.isNull(_columnIndexOfPaidAt)) {
            _tmpPaidAt = null
          } else {
            _tmpPaidAt = _stmt.getLong(_columnIndexOfPaidAt)
          }
          val _tmpQuickOrderNumber: String?
          if (_stmt.isNull(_columnIndexOfQuickOrderNumber)) {
            // The found row's quickOrderNumber always equals the bound number, because the WHERE
            // requires that equality.
            _tmpQuickOrderNumber = null
          } else {
            _tmpQuickOrderNumber = _stmt.getText(_columnIndexOfQuickOrderNumber)
          }
          _result = PosOrderEntity(_tmpId,_tmpServiceType,_tmpTableId,_tmpTableNameSnapshot,_tmpActiveKey,_tmpStatus,_tmpPaymentMethod,_tmpRemark,_tmpSubtotalFen,_tmpDiscountFen,_tmpCheckoutAdjustmentFen,_tmpCheckoutAdjustmentReason,_tmpCheckoutAdjustmentNote,_tmpFinalAmountFen,_tmpCouponDiscountFen,_tmpPointRedeemFen,_tmpMemberId,_tmpMemberNameSnapshot,_tmpMemberPhoneSnapshot,_tmpMemberDiscountPerMille,_tmpCreatedAt,_tmpUpdatedAt,_tmpPaidAt,_tmpQuickOrderNumber)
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
   * Emits an order's lines in id order.
   */
  public override fun observeOrderItems(orderId: Long): Flow<List<PosOrderItemEntity>> {
    // Only pos_order_items is watched. Invalidation is per table, so a change to any order's items
    // re-runs this query too and may emit an unchanged list.
    val _sql: String = "SELECT * FROM pos_order_items WHERE order_id = ? ORDER BY id"
    return createFlow(__db, false, arrayOf("pos_order_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "order_id")
        val _columnIndexOfDishId: Int = getColumnIndexOrThrow(_stmt, "dish_id")
        val _columnIndexOfDishNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "dish_name_snapshot")
        val _columnIndexOfCategoryNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "category_name_snapshot")
        val _columnIndexOfUnitPriceFen: Int = getColumnIndexOrThrow(_stmt, "unit_price_fen")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        // Item updated_at changes with incrementItem, decrementItem and addItemQuantity. Those
        // statements do not set the order row's updated_at.
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PosOrderItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PosOrderItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOrderId: Long
          _tmpOrderId = _stmt.getLong(_columnIndexOfOrderId)
          // dish_id may be NULL, so lines without a dish come back with dishId null rather than 0.
          val _tmpDishId: Long?
          if (_stmt.isNull(_columnIndexOfDishId)) {
            _tmpDishId = null
          } else {
            _tmpDishId = _stmt.getLong(_columnIndexOfDishId)
          }
          // Name, category and unit price are snapshots stored on the line, so later edits to the
          // dish do not change what is read here.
          val _tmpDishNameSnapshot: String
          _tmpDishNameSnapshot = _stmt.getText(_columnIndexOfDishNameSnapshot)
          val _tmpCategoryNameSnapshot: String
          _tmpCategoryNameSnapshot = _stmt.getText(_columnIndexOfCategoryNameSnapshot)
          val _tmpUnitPriceFen: Long
          _tmpUnitPriceFen = _stmt.getLong(_columnIndexOfUnitPriceFen)
          val _tmpQuantity: Int
          // quantity is stored as an integer and narrowed to Int.
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = PosOrderItemEntity(_tmpId,_tmpOrderId,_tmpDishId,_tmpDishNameSnapshot,_tmpCategoryNameSnapshot,_tmpUnitPriceFen,_tmpQuantity,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the same SQL and mapping as observeOrderItems once. An order with no lines gives an
   * empty list.
   */
  public override suspend fun getOrderItems(orderId: Long): List<PosOrderItemEntity> {
    val _sql: String = "SELECT * FROM pos_order_items WHERE order_id = ? ORDER BY id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "order_id")
        val _columnIndexOfDishId: Int = getColumnIndexOrThrow(_stmt, "dish_id")
        val _columnIndexOfDishNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "dish_name_snapshot")
        val _columnIndexOfCategoryNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "category_name_snapshot")
        val _columnIndexOfUnitPriceFen: Int = getColumnIndexOrThrow(_stmt, "unit_price_fen")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PosOrderItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PosOrderItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOrderId: Long
          _tmpOrderId = _stmt.getLong(_columnIndexOfOrderId)
          val _tmpDishId: Long?
          if (_stmt.isNull(_columnIndexOfDishId)) {
            _tmpDishId = null
          } else {
            _tmpDishId = _stmt.getLong(_columnIndexOfDishId)
          }
          val _tmpDishNameSnapshot: String
          _tmpDishNameSnapshot = _stmt.getText(_columnIndexOfDishNameSnapshot)
          val _tmpCategoryNameSnapshot: String
          _tmpCategoryNameSnapshot = _stmt.getText(_columnIndexOfCategoryNameSnapshot)
          val _tmpUnitPriceFen: Long
          _tmpUnitPriceFen = _stmt.getLong(_columnIndexOfUnitPriceFen)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = PosOrderItemEntity(_tmpId,_tmpOrderId,_tmpDishId,_tmpDishNameSnapshot,_tmpCategoryNameSnapshot,_tmpUnitPriceFen,_tmpQuantity,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a line of the order that refers to the given dish, or returns null.
   */
  public override suspend fun getOrderItemForDish(orderId: Long, dishId: Long):
      PosOrderItemEntity? {
    // With LIMIT 1 and no ORDER BY, SQLite decides which line comes back when several share the
    // dish. A NULL dish_id never equals the bound value, so lines without a dish are never found
    // here.
    val _sql: String = "SELECT * FROM pos_order_items WHERE order_id = ? AND dish_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, dishId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "order_id")
        val _columnIndexOfDishId: Int = getColumnIndexOrThrow(_stmt, "dish_id")
        val _columnIndexOfDishNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "dish_name_snapshot")
        val _columnIndexOfCategoryNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "category_name_snapshot")
        val _columnIndexOfUnitPriceFen: Int = getColumnIndexOrThrow(_stmt, "unit_price_fen")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: PosOrderItemEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOrderId: Long
          _tmpOrderId = _stmt.getLong(_columnIndexOfOrderId)
          val _tmpDishId: Long?
          if (_stmt.isNull(_columnIndexOfDishId)) {
            _tmpDishId = null
          } else {
            _tmpDishId = _stmt.getLong(_columnIndexOfDishId)
          }
          val _tmpDishNameSnapshot: String
          _tmpDishNameSnapshot = _stmt.getText(_columnIndexOfDishNameSnapshot)
          val _tmpCategoryNameSnapshot: String
          _tmpCategoryNameSnapshot = _stmt.getText(_columnIndexOfCategoryNameSnapshot)
          val _tmpUnitPriceFen: Long
          _tmpUnitPriceFen = _stmt.getLong(_columnIndexOfUnitPriceFen)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = PosOrderItemEntity(_tmpId,_tmpOrderId,_tmpDishId,_tmpDishNameSnapshot,_tmpCategoryNameSnapshot,_tmpUnitPriceFen,_tmpQuantity,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Returns one refund of the order, or null when it has none.
   */
  public override suspend fun getRefundForOrder(orderId: Long): OrderRefundEntity? {
    // There is no ORDER BY, so for an order with several refunds (see countRefundsForOrder) the
    // row returned is whichever one SQLite reaches first.
    val _sql: String = "SELECT * FROM order_refunds WHERE order_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "order_id")
        val _columnIndexOfOrderNumberSnapshot: Int = getColumnIndexOrThrow(_stmt, "order_number_snapshot")
        val _columnIndexOfMemberIdSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_id_snapshot")
        val _columnIndexOfMemberNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_name_snapshot")
        val _columnIndexOfMemberPhoneSnapshot: Int = getColumnIndexOrThrow(_stmt, "member_phone_snapshot")
        // refund_amount_fen is this refund's own amount. sumRefundedForOrder adds it up across the
        // order's refunds.
        val _columnIndexOfRefundAmountFen: Int = getColumnIndexOrThrow(_stmt, "refund_amount_fen")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "payment_method")
        // refund_type and refund_items_json are stored as the text passed to refundPaidOrder. Only
        // refund_items_json may be NULL.
        val _columnIndexOfRefundType: Int = getColumnIndexOrThrow(_stmt, "refund_type")
        val _columnIndexOfRefundItemsJson: Int = getColumnIndexOrThrow(_stmt, "refund_items_json")
        val _columnIndexOfSequenceNo: Int = getColumnIndexOrThrow(_stmt, "sequence_no")
        val _columnIndexOfReasonCode: Int = getColumnIndexOrThrow(_stmt, "reason_code")
        val _columnIndexOfReasonNameSnapshot: Int = getColumnIndexOrThrow(_stmt, "reason_name_snapshot")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfRefundedAt: Int = getColumnIndexOrThrow(_stmt, "refunded_at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: OrderRefundEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOrderId: Long
          _tmpOrderId = _stmt.getLong(_columnIndexOfOrderId)
          val _tmpOrderNumberSnapshot: String
          _tmpOrderNumberSnapshot = _stmt.getText(_columnIndexOfOrderNumberSnapshot)
          val _tmpMemberIdSnapshot: Long?
          if (_stmt.isNull(_columnIndexOfMemberIdSnapshot)) {
            _tmpMemberIdSnapshot = null
          } else {
            _tmpMemberIdSnapshot = _stmt.getLong(_columnIndexOfMemberIdSnapshot)
          }
          val _tmpMemberNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberNameSnapshot)) {
            _tmpMemberNameSnapshot = null
          } else {
            _tmpMemberNameSnapshot = _stmt.getText(_columnIndexOfMemberNameSnapshot)
          }
          val _tmpMemberPhoneSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberPhoneSnapshot)) {
            _tmpMemberPhoneSnapshot = null
          } else {
            _tmpMemberPhoneSnapshot = _stmt.getText(_columnIndexOfMemberPhoneSnapshot)
          }
          val _tmpRefundAmountFen: Long
          _tmpRefundAmountFen = _stmt.getLong(_columnIndexOfRefundAmountFen)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpRefundType: String
          _tmpRefundType = _stmt.getText(_columnIndexOfRefundType)
          val _tmpRefundItemsJson: String?
          if (_stmt.isNull(_columnIndexOfRefundItemsJson)) {
            _tmpRefundItemsJson = null
          } else {
            _tmpRefundItemsJson = _stmt.getText(_columnIndexOfRefundItemsJson)
          }
          // sequence_no is narrowed to Int. maxRefundSequenceForOrder reads its largest value per
          // order.
          val _tmpSequenceNo: Int
          _tmpSequenceNo = _stmt.getLong(_columnIndexOfSequenceNo).toInt()
          val _tmpReasonCode: String
          _tmpReasonCode = _stmt.getText(_columnIndexOfReasonCode)
          val _tmpReasonNameSnapshot: String
          _tmpReasonNameSnapshot = _stmt.getText(_columnIndexOfReasonNameSnapshot)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpRefundedAt: Long
          _tmpRefundedAt = _stmt.getLong(_columnIndexOfRefundedAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Positional arguments follow OrderRefundEntity's constructor order.
          _result = OrderRefundEntity(_tmpId,_tmpOrderId,_tmpOrderNumberSnapshot,_tmpMemberIdSnapshot,_tmpMemberNameSnapshot,_tmpMemberPhoneSnapshot,_tmpRefundAmountFen,_tmpPaymentMethod,_tmpRefundType,_tmpRefundItemsJson,_tmpSequenceNo,_tmpReasonCode,_tmpReasonNameSnapshot,_tmpNote,_tmpRefundedAt,_tmpCreatedAt)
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
   * The item lists of all the order's refunds, oldest first; refunds without one are left out.
   */
  public override fun observeRefundItemsJson(orderId: Long): Flow<List<String>> {
    // Rows are ordered by sequence_no, not refunded_at, so the list follows the refund numbering
    // even where timestamps tie.
    val _sql: String = "SELECT refund_items_json FROM order_refunds WHERE order_id = ? AND" +
            " refund_items_json IS NOT NULL ORDER BY sequence_no"
    return createFlow(__db, false, arrayOf("order_refunds")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          // getText is used without isNull because the WHERE already drops NULL rows.
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts refund rows of the order, giving 0 for an order never refunded.
   */
  public override suspend fun countRefundsForOrder(orderId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM order_refunds WHERE order_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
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

  public override suspend fun sumRefundedForOrder(orderId: Long): Long {
    // COALESCE turns the NULL that SUM gives over zero rows into 0, so an order without refunds
    // reports 0 fen. Two refunds of 1200 and 800 fen give 2000.
    val _sql: String = "SELECT COALESCE(SUM(refund_amount_fen), 0) FROM order_refunds WHERE order_id" +
            " = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        val _result: Long
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun maxRefundSequenceForOrder(orderId: Long): Int {
    // COALESCE(MAX(...), 0) gives 0 for an order with no refunds. With refunds numbered 1 and 2 it
    // gives 2.
    val _sql: String = "SELECT COALESCE(MAX(sequence_no), 0) FROM order_refunds WHERE order_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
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
   * Returns the member's wallet, or null when the member has none.
   */
  public override suspend fun getMemberWallet(memberId: Long): MemberWalletEntity? {
    // The balance_fen read here is the value updateMemberWalletBalance expects as its before
    // argument. That update fails with 0 if the stored balance moves in between.
    val _sql: String = "SELECT * FROM member_wallets WHERE member_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, memberId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfBalanceFen: Int = getColumnIndexOrThrow(_stmt, "balance_fen")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MemberWalletEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMemberId: Long
          _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          val _tmpBalanceFen: Long
          _tmpBalanceFen = _stmt.getLong(_columnIndexOfBalanceFen)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = MemberWalletEntity(_tmpId,_tmpMemberId,_tmpBalanceFen,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Returns the coupon row as stored, or null.
   */
  public override suspend fun getCouponById(id: Long): CouponEntity? {
    // Nothing is checked on read. Status and remaining count are tested only by
    // incrementCouponUsedCount's WHERE, and valid_from/valid_to are not tested by any statement in
    // this class.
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
        // total_count 0 counts as no cap in incrementCouponUsedCount. used_count is the value that
        // method raises.
        val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "total_count")
        val _columnIndexOfUsedCount: Int = getColumnIndexOrThrow(_stmt, "used_count")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: CouponEntity?
        if (_stmt.step()) {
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
          // member_ids is read as non-null text and is not parsed here.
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
          _result = CouponEntity(_tmpId,_tmpName,_tmpCouponType,_tmpThresholdFen,_tmpValueFen,_tmpDiscountPerMille,_tmpScope,_tmpMemberIds,_tmpValidFrom,_tmpValidTo,_tmpStatus,_tmpTotalCount,_tmpUsedCount,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Returns the member's points row, or null when none has been inserted.
   */
  public override suspend fun getMemberPoints(memberId: Long): MemberPointsEntity? {
    // points read here is the beforePoints that updateMemberPoints compares against.
    val _sql: String = "SELECT * FROM member_points WHERE member_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, memberId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfPoints: Int = getColumnIndexOrThrow(_stmt, "points")
        // total_earned and total_redeemed are running totals that updateMemberPoints overwrites
        // with the values it is given.
        val _columnIndexOfTotalEarned: Int = getColumnIndexOrThrow(_stmt, "total_earned")
        val _columnIndexOfTotalRedeemed: Int = getColumnIndexOrThrow(_stmt, "total_redeemed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MemberPointsEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMemberId: Long
          _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          val _tmpPoints: Long
          _tmpPoints = _stmt.getLong(_columnIndexOfPoints)
          val _tmpTotalEarned: Long
          _tmpTotalEarned = _stmt.getLong(_columnIndexOfTotalEarned)
          val _tmpTotalRedeemed: Long
          _tmpTotalRedeemed = _stmt.getLong(_columnIndexOfTotalRedeemed)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = MemberPointsEntity(_tmpId,_tmpMemberId,_tmpPoints,_tmpTotalEarned,_tmpTotalRedeemed,_tmpCreatedAt,_tmpUpdatedAt)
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
   * All payment rows of an order in id order. An order with no payment rows gives an empty list.
   */
  public override suspend fun getOrderPayments(orderId: Long): List<PosOrderPaymentEntity> {
    val _sql: String = "SELECT * FROM pos_order_payments WHERE order_id = ? ORDER BY id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "order_id")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "payment_method")
        // amount_fen per payment row. observeLedger sums these by payment_method for orders paid
        // in its window.
        val _columnIndexOfAmountFen: Int = getColumnIndexOrThrow(_stmt, "amount_fen")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<PosOrderPaymentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PosOrderPaymentEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOrderId: Long
          _tmpOrderId = _stmt.getLong(_columnIndexOfOrderId)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpAmountFen: Long
          _tmpAmountFen = _stmt.getLong(_columnIndexOfAmountFen)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PosOrderPaymentEntity(_tmpId,_tmpOrderId,_tmpPaymentMethod,_tmpAmountFen,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countOrderItems(orderId: Long): Int {
    // Counts item lines, not units: one line with quantity 3 counts as 1, and an order with no
    // lines gives 0.
    val _sql: String = "SELECT COUNT(*) FROM pos_order_items WHERE order_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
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

  public override suspend fun countOpenOrdersForTable(tableId: Long): Int {
    // Counts OPEN orders on the table. PARKED orders on the same table are not included.
    val _sql: String = "SELECT COUNT(*) FROM pos_orders WHERE status = 'OPEN' AND table_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, tableId)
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

  public override suspend fun countOpenOrdersForDish(dishId: Long): Int {
    // Counts item lines of OPEN orders that refer to the dish, not distinct orders. One open order
    // holding two lines for the dish gives 2.
    val _sql: String = "SELECT COUNT(*) FROM pos_order_items i INNER JOIN pos_orders o ON o.id = " +
            "i.order_id WHERE o.status = 'OPEN' AND i.dish_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, dishId)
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
   * Emits the paid, partially refunded and refunded orders paid within the half-open window,
   * newest payment first with id breaking ties.
   */
  public override fun observePaidOrders(startAt: Long, endAt: Long): Flow<List<PaidOrderSummary>> {
    // Correlated subqueries build each row. paymentBreakdown joins method:amount pairs with
    // commas, so CASH 3000 and WECHAT 2000 give CASH:3000,WECHAT:2000 in SQLite's own order, or
    // NULL with no payment rows. itemCount sums quantities, refundedTotalFen sums every refund,
    // and the five refund fields each come from the refund with the latest refunded_at.
    val _sql: String = """
        |
        |        SELECT o.id, o.service_type AS serviceType, o.table_name_snapshot AS tableNameSnapshot, o.quick_order_number AS quickOrderNumber,
        |               o.payment_method AS paymentMethod,
        |               (SELECT GROUP_CONCAT(s.payment_method || ':' || s.amount_fen, ',') FROM pos_order_payments s WHERE s.order_id = o.id) AS paymentBreakdown,
        |               o.remark, o.final_amount_fen AS finalAmountFen,
        |               o.subtotal_fen AS subtotalFen, o.discount_fen AS discountFen,
        |               o.checkout_adjustment_fen AS checkoutAdjustmentFen,
        |               o.checkout_adjustment_reason AS checkoutAdjustmentReason,
        |               o.checkout_adjustment_note AS checkoutAdjustmentNote,
        |               o.member_id AS memberId, o.member_name_snapshot AS memberNameSnapshot, o.member_phone_snapshot AS memberPhoneSnapshot,
        |               o.created_at AS createdAt,
        |               o.paid_at AS paidAt, o.status,
        |               (SELECT COALESCE(SUM(quantity), 0) FROM pos_order_items i WHERE i.order_id = o.id) AS itemCount,
        |               (SELECT COALESCE(SUM(r.refund_amount_fen), 0) FROM order_refunds r WHERE r.order_id = o.id) AS refundedTotalFen,
        |               (SELECT r.refund_type FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundType,
        |               (SELECT r.refund_items_json FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundItemsJson,
        |               (SELECT r.reason_name_snapshot FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundReason,
        |               (SELECT r.note FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundNote,
        |               (SELECT r.refunded_at FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundedAt
        |        FROM pos_orders o
        |        WHERE o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND o.paid_at >= ? AND o.paid_at < ?
        |        ORDER BY o.paid_at DESC, o.id DESC
        |        
        """.trimMargin()
    // Four tables are watched, so a new payment, item change, refund or order update re-emits the
    // list.
    return createFlow(__db, false, arrayOf("pos_order_payments", "pos_order_items", "order_refunds", "pos_orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endAt)
        // Indexes are fixed positions matching the SELECT list, 0 through 25, so inserting a
        // column into the SELECT shifts every later index.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfServiceType: Int = 1
        val _columnIndexOfTableNameSnapshot: Int = 2
        val _columnIndexOfQuickOrderNumber: Int = 3
        val _columnIndexOfPaymentMethod: Int = 4
        // paymentBreakdown is NULL for an order with no payment rows, since GROUP_CONCAT over zero
        // rows yields NULL.
        val _columnIndexOfPaymentBreakdown: Int = 5
        val _columnIndexOfRemark: Int = 6
        val _columnIndexOfFinalAmountFen: Int = 7
        val _columnIndexOfSubtotalFen: Int = 8
        val _columnIndexOfDiscountFen: Int = 9
        val _columnIndexOfCheckoutAdjustmentFen: Int = 10
        val _columnIndexOfCheckoutAdjustmentReason: Int = 11
        val _columnIndexOfCheckoutAdjustmentNote: Int = 12
        val _columnIndexOfMemberId: Int = 13
        val _columnIndexOfMemberNameSnapshot: Int = 14
        val _columnIndexOfMemberPhoneSnapshot: Int = 15
        val _columnIndexOfCreatedAt: Int = 16
        val _columnIndexOfPaidAt: Int = 17
        val _columnIndexOfStatus: Int = 18
        // itemCount is the sum of quantities, not a line count: lines of 2 and 3 give 5.
        val _columnIndexOfItemCount: Int = 19
        // refundedTotalFen is 0, never NULL, for an order without refunds, because of the
        // COALESCE.
        val _columnIndexOfRefundedTotalFen: Int = 20
        val _columnIndexOfRefundType: Int = 21
        val _columnIndexOfRefundItemsJson: Int = 22
        val _columnIndexOfRefundReason: Int = 23
        val _columnIndexOfRefundNote: Int = 24
        val _columnIndexOfRefundedAt: Int = 25
        val _result: MutableList<PaidOrderSummary> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaidOrderSummary
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTableNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfTableNameSnapshot)) {
            _tmpTableNameSnapshot = null
          } else {
            _tmpTableNameSnapshot = _stmt.getText(_columnIndexOfTableNameSnapshot)
          }
          val _tmpQuickOrderNumber: String?
          if (_stmt.isNull(_columnIndexOfQuickOrderNumber)) {
            _tmpQuickOrderNumber = null
          } else {
            _tmpQuickOrderNumber = _stmt.getText(_columnIndexOfQuickOrderNumber)
          }
          val _tmpPaymentMethod: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          val _tmpPaymentBreakdown: String?
          if (_stmt.isNull(_columnIndexOfPaymentBreakdown)) {
            _tmpPaymentBreakdown = null
          } else {
            _tmpPaymentBreakdown = _stmt.getText(_columnIndexOfPaymentBreakdown)
          }
          val _tmpRemark: String
          _tmpRemark = _stmt.getText(_columnIndexOfRemark)
          val _tmpFinalAmountFen: Long
          _tmpFinalAmountFen = _stmt.getLong(_columnIndexOfFinalAmountFen)
          val _tmpSubtotalFen: Long
          _tmpSubtotalFen = _stmt.getLong(_columnIndexOfSubtotalFen)
          val _tmpDiscountFen: Long
          _tmpDiscountFen = _stmt.getLong(_columnIndexOfDiscountFen)
          val _tmpCheckoutAdjustmentFen: Long
          _tmpCheckoutAdjustmentFen = _stmt.getLong(_columnIndexOfCheckoutAdjustmentFen)
          val _tmpCheckoutAdjustmentReason: String
          _tmpCheckoutAdjustmentReason = _stmt.getText(_columnIndexOfCheckoutAdjustmentReason)
          val _tmpCheckoutAdjustmentNote: String
          _tmpCheckoutAdjustmentNote = _stmt.getText(_columnIndexOfCheckoutAdjustmentNote)
          val _tmpMemberId: Long?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          }
          val _tmpMemberNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberNameSnapshot)) {
            _tmpMemberNameSnapshot = null
          } else {
            _tmpMemberNameSnapshot = _stmt.getText(_columnIndexOfMemberNameSnapshot)
          }
          val _tmpMemberPhoneSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberPhoneSnapshot)) {
            _tmpMemberPhoneSnapshot = null
          } else {
            _tmpMemberPhoneSnapshot = _stmt.getText(_columnIndexOfMemberPhoneSnapshot)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // paid_at is read as a non-null Long. The range test on paid_at excludes rows where it
          // is NULL, so every listed row has a value.
          val _tmpPaidAt: Long
          _tmpPaidAt = _stmt.getLong(_columnIndexOfPaidAt)
          val _tmpItemCount: Int
          _tmpItemCount = _stmt.getLong(_columnIndexOfItemCount).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRefundedTotalFen: Long
          _tmpRefundedTotalFen = _stmt.getLong(_columnIndexOfRefundedTotalFen)
          val _tmpRefundType: String?
          if (_stmt.isNull(_columnIndexOfRefundType)) {
            _tmpRefundType = null
          } else {
            _tmpRefundType = _stmt.getText(_columnIndexOfRefundType)
          }
          val _tmpRefundItemsJson: String?
          if (_stmt.isNull(_columnIndexOfRefundItemsJson)) {
            _tmpRefundItemsJson = null
          } else {
            _tmpRefundItemsJson = _stmt.getText(_columnIndexOfRefundItemsJson)
          }
          val _tmpRefundReason: String?
          if (_stmt.isNull(_columnIndexOfRefundReason)) {
            _tmpRefundReason = null
          } else {
            _tmpRefundReason = _stmt.getText(_columnIndexOfRefundReason)
          }
          val _tmpRefundNote: String?
          if (_stmt.isNull(_columnIndexOfRefundNote)) {
            _tmpRefundNote = null
          } else {
            _tmpRefundNote = _stmt.getText(_columnIndexOfRefundNote)
          }
          // With no refund rows, each latest-refund subquery yields NULL, so refundType,
          // refundItemsJson, refundReason, refundNote and refundedAt all come back null together.
          val _tmpRefundedAt: Long?
          if (_stmt.isNull(_columnIndexOfRefundedAt)) {
            _tmpRefundedAt = null
          } else {
            _tmpRefundedAt = _stmt.getLong(_columnIndexOfRefundedAt)
          }
          // The constructor order differs from the SELECT: createdAt is passed last, after
          // refundedAt. The argument list must follow PaidOrderSummary's parameters, not the
          // column list.
          _item =
              PaidOrderSummary(_tmpId,_tmpServiceType,_tmpTableNameSnapshot,_tmpQuickOrderNumber,_tmpPaymentMethod,_tmpPaymentBreakdown,_tmpRemark,_tmpFinalAmountFen,_tmpSubtotalFen,_tmpDiscountFen,_tmpCheckoutAdjustmentFen,_tmpCheckoutAdjustmentReason,_tmpCheckoutAdjustmentNote,_tmpMemberId,_tmpMemberNameSnapshot,_tmpMemberPhoneSnapshot,_tmpPaidAt,_tmpItemCount,_tmpStatus,_tmpRefundedTotalFen,_tmpRefundType,_tmpRefundItemsJson,_tmpRefundReason,_tmpRefundNote,_tmpRefundedAt,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Single-order form of observePaidOrders with the same columns, keyed by id.
   */
  public override fun observePaidOrder(orderId: Long): Flow<PaidOrderSummary?> {
    // There is no paid_at window. The flow emits null while the order is OPEN, PARKED or absent,
    // and emits a summary once a change to pos_orders finds it in a paid status.
    val _sql: String = """
        |
        |        SELECT o.id, o.service_type AS serviceType, o.table_name_snapshot AS tableNameSnapshot, o.quick_order_number AS quickOrderNumber,
        |               o.payment_method AS paymentMethod,
        |               (SELECT GROUP_CONCAT(s.payment_method || ':' || s.amount_fen, ',') FROM pos_order_payments s WHERE s.order_id = o.id) AS paymentBreakdown,
        |               o.remark, o.final_amount_fen AS finalAmountFen,
        |               o.subtotal_fen AS subtotalFen, o.discount_fen AS discountFen,
        |               o.checkout_adjustment_fen AS checkoutAdjustmentFen,
        |               o.checkout_adjustment_reason AS checkoutAdjustmentReason,
        |               o.checkout_adjustment_note AS checkoutAdjustmentNote,
        |               o.member_id AS memberId, o.member_name_snapshot AS memberNameSnapshot, o.member_phone_snapshot AS memberPhoneSnapshot,
        |               o.created_at AS createdAt,
        |               o.paid_at AS paidAt, o.status,
        |               (SELECT COALESCE(SUM(quantity), 0) FROM pos_order_items i WHERE i.order_id = o.id) AS itemCount,
        |               (SELECT COALESCE(SUM(r.refund_amount_fen), 0) FROM order_refunds r WHERE r.order_id = o.id) AS refundedTotalFen,
        |               (SELECT r.refund_type FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundType,
        |               (SELECT r.refund_items_json FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundItemsJson,
        |               (SELECT r.reason_name_snapshot FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundReason,
        |               (SELECT r.note FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundNote,
        |               (SELECT r.refunded_at FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundedAt
        |        FROM pos_orders o
        |        WHERE o.id = ? AND o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED')
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("pos_order_payments", "pos_order_items", "order_refunds", "pos_orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfServiceType: Int = 1
        val _columnIndexOfTableNameSnapshot: Int = 2
        val _columnIndexOfQuickOrderNumber: Int = 3
        val _columnIndexOfPaymentMethod: Int = 4
        val _columnIndexOfPaymentBreakdown: Int = 5
        val _columnIndexOfRemark: Int = 6
        val _columnIndexOfFinalAmountFen: Int = 7
        val _columnIndexOfSubtotalFen: Int = 8
        val _columnIndexOfDiscountFen: Int = 9
        val _columnIndexOfCheckoutAdjustmentFen: Int = 10
        val _columnIndexOfCheckoutAdjustmentReason: Int = 11
        val _columnIndexOfCheckoutAdjustmentNote: Int = 12
        val _columnIndexOfMemberId: Int = 13
        val _columnIndexOfMemberNameSnapshot: Int = 14
        val _columnIndexOfMemberPhoneSnapshot: Int = 15
        val _columnIndexOfCreatedAt: Int = 16
        val _columnIndexOfPaidAt: Int = 17
        val _columnIndexOfStatus: Int = 18
        val _columnIndexOfItemCount: Int = 19
        val _columnIndexOfRefundedTotalFen: Int = 20
        val _columnIndexOfRefundType: Int = 21
        val _columnIndexOfRefundItemsJson: Int = 22
        val _columnIndexOfRefundReason: Int = 23
        val _columnIndexOfRefundNote: Int = 24
        val _columnIndexOfRefundedAt: Int = 25
        // No matching row, for example an order not yet paid, maps to null rather than an error.
        val _result: PaidOrderSummary?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTableNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfTableNameSnapshot)) {
            _tmpTableNameSnapshot = null
          } else {
            _tmpTableNameSnapshot = _stmt.getText(_columnIndexOfTableNameSnapshot)
          }
          val _tmpQuickOrderNumber: String?
          if (_stmt.isNull(_columnIndexOfQuickOrderNumber)) {
            _tmpQuickOrderNumber = null
          } else {
            _tmpQuickOrderNumber = _stmt.getText(_columnIndexOfQuickOrderNumber)
          }
          val _tmpPaymentMethod: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          val _tmpPaymentBreakdown: String?
          if (_stmt.isNull(_columnIndexOfPaymentBreakdown)) {
            _tmpPaymentBreakdown = null
          } else {
            _tmpPaymentBreakdown = _stmt.getText(_columnIndexOfPaymentBreakdown)
          }
          val _tmpRemark: String
          _tmpRemark = _stmt.getText(_columnIndexOfRemark)
          val _tmpFinalAmountFen: Long
          _tmpFinalAmountFen = _stmt.getLong(_columnIndexOfFinalAmountFen)
          val _tmpSubtotalFen: Long
          _tmpSubtotalFen = _stmt.getLong(_columnIndexOfSubtotalFen)
          val _tmpDiscountFen: Long
          _tmpDiscountFen = _stmt.getLong(_columnIndexOfDiscountFen)
          val _tmpCheckoutAdjustmentFen: Long
          _tmpCheckoutAdjustmentFen = _stmt.getLong(_columnIndexOfCheckoutAdjustmentFen)
          val _tmpCheckoutAdjustmentReason: String
          _tmpCheckoutAdjustmentReason = _stmt.getText(_columnIndexOfCheckoutAdjustmentReason)
          val _tmpCheckoutAdjustmentNote: String
          _tmpCheckoutAdjustmentNote = _stmt.getText(_columnIndexOfCheckoutAdjustmentNote)
          val _tmpMemberId: Long?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          }
          val _tmpMemberNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberNameSnapshot)) {
            _tmpMemberNameSnapshot = null
          } else {
            _tmpMemberNameSnapshot = _stmt.getText(_columnIndexOfMemberNameSnapshot)
          }
          val _tmpMemberPhoneSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberPhoneSnapshot)) {
            _tmpMemberPhoneSnapshot = null
          } else {
            _tmpMemberPhoneSnapshot = _stmt.getText(_columnIndexOfMemberPhoneSnapshot)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPaidAt: Long
          _tmpPaidAt = _stmt.getLong(_columnIndexOfPaidAt)
          val _tmpItemCount: Int
          _tmpItemCount = _stmt.getLong(_columnIndexOfItemCount).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRefundedTotalFen: Long
          _tmpRefundedTotalFen = _stmt.getLong(_columnIndexOfRefundedTotalFen)
          val _tmpRefundType: String?
          if (_stmt.isNull(_columnIndexOfRefundType)) {
            _tmpRefundType = null
          } else {
            _tmpRefundType = _stmt.getText(_columnIndexOfRefundType)
          }
          val _tmpRefundItemsJson: String?
          if (_stmt.isNull(_columnIndexOfRefundItemsJson)) {
            _tmpRefundItemsJson = null
          } else {
            _tmpRefundItemsJson = _stmt.getText(_columnIndexOfRefundItemsJson)
          }
          val _tmpRefundReason: String?
          if (_stmt.isNull(_columnIndexOfRefundReason)) {
            _tmpRefundReason = null
          } else {
            _tmpRefundReason = _stmt.getText(_columnIndexOfRefundReason)
          }
          val _tmpRefundNote: String?
          if (_stmt.isNull(_columnIndexOfRefundNote)) {
            _tmpRefundNote = null
          } else {
            _tmpRefundNote = _stmt.getText(_columnIndexOfRefundNote)
          }
          val _tmpRefundedAt: Long?
          if (_stmt.isNull(_columnIndexOfRefundedAt)) {
            _tmpRefundedAt = null
          } else {
            _tmpRefundedAt = _stmt.getLong(_columnIndexOfRefundedAt)
          }
          _result =
              PaidOrderSummary(_tmpId,_tmpServiceType,_tmpTableNameSnapshot,_tmpQuickOrderNumber,_tmpPaymentMethod,_tmpPaymentBreakdown,_tmpRemark,_tmpFinalAmountFen,_tmpSubtotalFen,_tmpDiscountFen,_tmpCheckoutAdjustmentFen,_tmpCheckoutAdjustmentReason,_tmpCheckoutAdjustmentNote,_tmpMemberId,_tmpMemberNameSnapshot,_tmpMemberPhoneSnapshot,_tmpPaidAt,_tmpItemCount,_tmpStatus,_tmpRefundedTotalFen,_tmpRefundType,_tmpRefundItemsJson,_tmpRefundReason,_tmpRefundNote,_tmpRefundedAt,_tmpCreatedAt)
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
   * Emits one set of day-book figures for a half-open time window and recomputes them after any
   * change to the four money tables.
   */
  public override fun observeLedger(startAt: Long, endAt: Long): Flow<LedgerSummary> {
    // revenueFen and orderCount take orders in any of the three paid statuses by paid_at and do
    // not subtract refunds; refundFen sums refunds by their own refunded_at. Each per-method
    // figure is payments on orders paid in the window minus splits of refunds made in it. 10000
    // fen cash taken with a 3000 fen cash split refunded gives cashFen 7000, and 0 taken with 3000
    // refunded gives -3000.
    val _sql: String = """
        |
        |        SELECT
        |          (SELECT COALESCE(SUM(final_amount_fen), 0) FROM pos_orders
        |             WHERE status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND paid_at >= ? AND paid_at < ?) AS revenueFen,
        |          (SELECT COUNT(*) FROM pos_orders
        |             WHERE status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND paid_at >= ? AND paid_at < ?) AS orderCount,
        |          (SELECT COALESCE(SUM(refund_amount_fen), 0) FROM order_refunds
        |             WHERE refunded_at >= ? AND refunded_at < ?) AS refundFen,
        |          (SELECT COALESCE(SUM(s.amount_fen), 0) FROM pos_order_payments s
        |              INNER JOIN pos_orders o ON o.id = s.order_id
        |              WHERE o.status IN ('PAID','REFUNDED','PARTIALLY_REFUNDED') AND o.paid_at >= ? AND o.paid_at < ? AND s.payment_method = 'CASH')
        |           - (SELECT COALESCE(SUM(rs.amount_fen), 0) FROM order_refund_splits rs
        |              INNER JOIN order_refunds r ON r.id = rs.refund_id
        |              WHERE r.refunded_at >= ? AND r.refunded_at < ? AND rs.payment_method = 'CASH') AS cashFen,
        |          (SELECT COALESCE(SUM(s.amount_fen), 0) FROM pos_order_payments s
        |              INNER JOIN pos_orders o ON o.id = s.order_id
        |              WHERE o.status IN ('PAID','REFUNDED','PARTIALLY_REFUNDED') AND o.paid_at >= ? AND o.paid_at < ? AND s.payment_method = 'WECHAT')
        |           - (SELECT COALESCE(SUM(rs.amount_fen), 0) FROM order_refund_splits rs
        |              INNER JOIN order_refunds r ON r.id = rs.refund_id
        |              WHERE r.refunded_at >= ? AND r.refunded_at < ? AND rs.payment_method = 'WECHAT') AS wechatFen,
        |          (SELECT COALESCE(SUM(s.amount_fen), 0) FROM pos_order_payments s
        |              INNER JOIN pos_orders o ON o.id = s.order_id
        |              WHERE o.status IN ('PAID','REFUNDED','PARTIALLY_REFUNDED') AND o.paid_at >= ? AND o.paid_at < ? AND s.payment_method = 'ALIPAY')
        |           - (SELECT COALESCE(SUM(rs.amount_fen), 0) FROM order_refund_splits rs
        |              INNER JOIN order_refunds r ON r.id = rs.refund_id
        |              WHERE r.refunded_at >= ? AND r.refunded_at < ? AND rs.payment_method = 'ALIPAY') AS alipayFen,
        |          (SELECT COALESCE(SUM(s.amount_fen), 0) FROM pos_order_payments s
        |              INNER JOIN pos_orders o ON o.id = s.order_id
        |              WHERE o.status IN ('PAID','REFUNDED','PARTIALLY_REFUNDED') AND o.paid_at >= ? AND o.paid_at < ? AND s.payment_method = 'BALANCE')
        |           - (SELECT COALESCE(SUM(rs.amount_fen), 0) FROM order_refund_splits rs
        |              INNER JOIN order_refunds r ON r.id = rs.refund_id
        |              WHERE r.refunded_at >= ? AND r.refunded_at < ? AND rs.payment_method = 'BALANCE') AS balanceFen,
        |          (SELECT COALESCE(SUM(checkout_adjustment_fen), 0) FROM pos_orders
        |             WHERE status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND paid_at >= ? AND paid_at < ?) AS checkoutAdjustmentFen,
        |          (SELECT COALESCE(SUM(final_amount_fen), 0) FROM pos_orders
        |             WHERE status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND service_type = 'DINE_IN' AND paid_at >= ? AND paid_at < ?) AS tableRevenueFen,
        |          (SELECT COALESCE(SUM(final_amount_fen), 0) FROM pos_orders
        |             WHERE status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND service_type = 'QUICK' AND paid_at >= ? AND paid_at < ?) AS quickRevenueFen
        |        
        """.trimMargin()
    // The refund split table is watched too, so writing a split alone updates the per-method
    // figures.
    return createFlow(__db, false, arrayOf("pos_orders", "order_refunds", "pos_order_payments",
        "order_refund_splits")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The 28 placeholders are bound as 14 (startAt, endAt) pairs in SQL order: revenue, order
        // count, refunds, two pairs for each of the four methods, then adjustment, dine-in and
        // quick revenue. Adding a subquery means adding its pairs at the matching position.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 3
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 4
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 5
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 6
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 7
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 8
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 9
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 10
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 11
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 12
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 13
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 14
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 15
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 16
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 17
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 18
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 19
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 20
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 21
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 22
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 23
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 24
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 25
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 26
        _stmt.bindLong(_argIndex, endAt)
        _argIndex = 27
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 28
        _stmt.bindLong(_argIndex, endAt)
        // Column positions follow the SELECT order, 0 to 9.
        val _columnIndexOfRevenueFen: Int = 0
        val _columnIndexOfOrderCount: Int = 1
        val _columnIndexOfRefundFen: Int = 2
        val _columnIndexOfCashFen: Int = 3
        val _columnIndexOfWechatFen: Int = 4
        val _columnIndexOfAlipayFen: Int = 5
        val _columnIndexOfBalanceFen: Int = 6
        val _columnIndexOfCheckoutAdjustmentFen: Int = 7
        // tableRevenueFen counts service_type DINE_IN and quickRevenueFen counts QUICK. An order
        // with any other service type counts only in revenueFen.
        val _columnIndexOfTableRevenueFen: Int = 8
        val _columnIndexOfQuickRevenueFen: Int = 9
        val _result: LedgerSummary
        // A SELECT made only of scalar subqueries with no FROM yields exactly one row, so the
        // error branch below is reached only if step() returns false.
        if (_stmt.step()) {
          val _tmpRevenueFen: Long
          _tmpRevenueFen = _stmt.getLong(_columnIndexOfRevenueFen)
          val _tmpOrderCount: Long
          _tmpOrderCount = _stmt.getLong(_columnIndexOfOrderCount)
          val _tmpRefundFen: Long
          _tmpRefundFen = _stmt.getLong(_columnIndexOfRefundFen)
          val _tmpCashFen: Long
          // Per-method figures can be negative when refunds in the window exceed takings for that
          // method, as in the worked example above.
          _tmpCashFen = _stmt.getLong(_columnIndexOfCashFen)
          val _tmpWechatFen: Long
          _tmpWechatFen = _stmt.getLong(_columnIndexOfWechatFen)
          val _tmpAlipayFen: Long
          _tmpAlipayFen = _stmt.getLong(_columnIndexOfAlipayFen)
          val _tmpBalanceFen: Long
          _tmpBalanceFen = _stmt.getLong(_columnIndexOfBalanceFen)
          val _tmpCheckoutAdjustmentFen: Long
          _tmpCheckoutAdjustmentFen = _stmt.getLong(_columnIndexOfCheckoutAdjustmentFen)
          val _tmpTableRevenueFen: Long
          _tmpTableRevenueFen = _stmt.getLong(_columnIndexOfTableRevenueFen)
          val _tmpQuickRevenueFen: Long
          _tmpQuickRevenueFen = _stmt.getLong(_columnIndexOfQuickRevenueFen)
          _result = LedgerSummary(_tmpRevenueFen,_tmpOrderCount,_tmpRefundFen,_tmpCashFen,_tmpWechatFen,_tmpAlipayFen,_tmpBalanceFen,_tmpCheckoutAdjustmentFen,_tmpTableRevenueFen,_tmpQuickRevenueFen)
        } else {
          // error throws IllegalStateException, which reaches the flow's collector and ends the
          // flow.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.miriria.shared.LedgerSummary'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits per-dish sales for orders paid in the window, best-selling first.
   */
  public override fun observeDishSalesRanking(startAt: Long, endAt: Long): Flow<List<DishSalesRankingEntry>> {
    // Lines are grouped by name and category snapshot, not dish id, so a dish renamed mid-day
    // shows as two rows. Lines of refunded orders stay in the totals. Ties on salesFen go to the
    // higher quantity, then alphabetically by name: two dishes at 6000 fen with 4 and 3 sold list
    // the 4 first.
    val _sql: String = """
        |
        |        SELECT i.dish_name_snapshot AS dishName, i.category_name_snapshot AS categoryName,
        |               COALESCE(SUM(i.quantity), 0) AS quantity,
        |               COALESCE(SUM(i.quantity * i.unit_price_fen), 0) AS salesFen
        |        FROM pos_order_items i INNER JOIN pos_orders o ON o.id = i.order_id
        |        WHERE o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND o.paid_at >= ? AND o.paid_at < ?
        |        GROUP BY i.dish_name_snapshot, i.category_name_snapshot
        |        ORDER BY salesFen DESC, quantity DESC, dishName
        |        
        """.trimMargin()
    // Both tables are watched, so new items or a newly paid order re-rank the list.
    return createFlow(__db, false, arrayOf("pos_order_items", "pos_orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endAt)
        val _columnIndexOfDishName: Int = 0
        val _columnIndexOfCategoryName: Int = 1
        val _columnIndexOfQuantity: Int = 2
        val _columnIndexOfSalesFen: Int = 3
        val _result: MutableList<DishSalesRankingEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: DishSalesRankingEntry
          val _tmpDishName: String
          _tmpDishName = _stmt.getText(_columnIndexOfDishName)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpQuantity: Long
          // The quantity sum is kept as Long here, unlike item rows, which narrow quantity to Int.
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity)
          val _tmpSalesFen: Long
          _tmpSalesFen = _stmt.getLong(_columnIndexOfSalesFen)
          _item = DishSalesRankingEntry(_tmpDishName,_tmpCategoryName,_tmpQuantity,_tmpSalesFen)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same SQL and mapping as observeDishSalesRanking once on a read-only connection. The
   * two SQL strings are separate copies, so a change to one does not reach the other.
   */
  public override suspend fun getDishSalesRanking(startAt: Long, endAt: Long):
      List<DishSalesRankingEntry> {
    val _sql: String = """
        |
        |        SELECT i.dish_name_snapshot AS dishName, i.category_name_snapshot AS categoryName,
        |               COALESCE(SUM(i.quantity), 0) AS quantity,
        |               COALESCE(SUM(i.quantity * i.unit_price_fen), 0) AS salesFen
        |        FROM pos_order_items i INNER JOIN pos_orders o ON o.id = i.order_id
        |        WHERE o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND o.paid_at >= ? AND o.paid_at < ?
        |        GROUP BY i.dish_name_snapshot, i.category_name_snapshot
        |        ORDER BY salesFen DESC, quantity DESC, dishName
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endAt)
        val _columnIndexOfDishName: Int = 0
        val _columnIndexOfCategoryName: Int = 1
        val _columnIndexOfQuantity: Int = 2
        val _columnIndexOfSalesFen: Int = 3
        val _result: MutableList<DishSalesRankingEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: DishSalesRankingEntry
          val _tmpDishName: String
          _tmpDishName = _stmt.getText(_columnIndexOfDishName)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpQuantity: Long
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity)
          val _tmpSalesFen: Long
          _tmpSalesFen = _stmt.getLong(_columnIndexOfSalesFen)
          _item = DishSalesRankingEntry(_tmpDishName,_tmpCategoryName,_tmpQuantity,_tmpSalesFen)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same SQL and mapping as observePaidOrders once, without watching tables. The SQL text
   * is a separate copy of that method's string.
   */
  public override suspend fun getPaidOrders(startAt: Long, endAt: Long): List<PaidOrderSummary> {
    val _sql: String = """
        |
        |        SELECT o.id, o.service_type AS serviceType, o.table_name_snapshot AS tableNameSnapshot, o.quick_order_number AS quickOrderNumber,
        |               o.payment_method AS paymentMethod,
        |               (SELECT GROUP_CONCAT(s.payment_method || ':' || s.amount_fen, ',') FROM pos_order_payments s WHERE s.order_id = o.id) AS paymentBreakdown,
        |               o.remark, o.final_amount_fen AS finalAmountFen,
        |               o.subtotal_fen AS subtotalFen, o.discount_fen AS discountFen,
        |               o.checkout_adjustment_fen AS checkoutAdjustmentFen,
        |               o.checkout_adjustment_reason AS checkoutAdjustmentReason,
        |               o.checkout_adjustment_note AS checkoutAdjustmentNote,
        |               o.member_id AS memberId, o.member_name_snapshot AS memberNameSnapshot, o.member_phone_snapshot AS memberPhoneSnapshot,
        |               o.created_at AS createdAt,
        |               o.paid_at AS paidAt, o.status,
        |               (SELECT COALESCE(SUM(quantity), 0) FROM pos_order_items i WHERE i.order_id = o.id) AS itemCount,
        |               (SELECT COALESCE(SUM(r.refund_amount_fen), 0) FROM order_refunds r WHERE r.order_id = o.id) AS refundedTotalFen,
        |               (SELECT r.refund_type FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundType,
        |               (SELECT r.refund_items_json FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundItemsJson,
        |               (SELECT r.reason_name_snapshot FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundReason,
        |               (SELECT r.note FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundNote,
        |               (SELECT r.refunded_at FROM order_refunds r WHERE r.order_id = o.id ORDER BY r.refunded_at DESC LIMIT 1) AS refundedAt
        |        FROM pos_orders o
        |        WHERE o.status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED') AND o.paid_at >= ? AND o.paid_at < ?
        |        ORDER BY o.paid_at DESC, o.id DESC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endAt)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfServiceType: Int = 1
        val _columnIndexOfTableNameSnapshot: Int = 2
        val _columnIndexOfQuickOrderNumber: Int = 3
        val _columnIndexOfPaymentMethod: Int = 4
        val _columnIndexOfPaymentBreakdown: Int = 5
        val _columnIndexOfRemark: Int = 6
        val _columnIndexOfFinalAmountFen: Int = 7
        val _columnIndexOfSubtotalFen: Int = 8
        val _columnIndexOfDiscountFen: Int = 9
        val _columnIndexOfCheckoutAdjustmentFen: Int = 10
        val _columnIndexOfCheckoutAdjustmentReason: Int = 11
        val _columnIndexOfCheckoutAdjustmentNote: Int = 12
        val _columnIndexOfMemberId: Int = 13
        val _columnIndexOfMemberNameSnapshot: Int = 14
        val _columnIndexOfMemberPhoneSnapshot: Int = 15
        val _columnIndexOfCreatedAt: Int = 16
        val _columnIndexOfPaidAt: Int = 17
        val _columnIndexOfStatus: Int = 18
        val _columnIndexOfItemCount: Int = 19
        val _columnIndexOfRefundedTotalFen: Int = 20
        val _columnIndexOfRefundType: Int = 21
        val _columnIndexOfRefundItemsJson: Int = 22
        val _columnIndexOfRefundReason: Int = 23
        val _columnIndexOfRefundNote: Int = 24
        val _columnIndexOfRefundedAt: Int = 25
        val _result: MutableList<PaidOrderSummary> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaidOrderSummary
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpTableNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfTableNameSnapshot)) {
            _tmpTableNameSnapshot = null
          } else {
            _tmpTableNameSnapshot = _stmt.getText(_columnIndexOfTableNameSnapshot)
          }
          val _tmpQuickOrderNumber: String?
          if (_stmt.isNull(_columnIndexOfQuickOrderNumber)) {
            _tmpQuickOrderNumber = null
          } else {
            _tmpQuickOrderNumber = _stmt.getText(_columnIndexOfQuickOrderNumber)
          }
          val _tmpPaymentMethod: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
            _tmpPaymentMethod = null
          } else {
            _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          }
          val _tmpPaymentBreakdown: String?
          if (_stmt.isNull(_columnIndexOfPaymentBreakdown)) {
            _tmpPaymentBreakdown = null
          } else {
            _tmpPaymentBreakdown = _stmt.getText(_columnIndexOfPaymentBreakdown)
          }
          val _tmpRemark: String
          _tmpRemark = _stmt.getText(_columnIndexOfRemark)
          val _tmpFinalAmountFen: Long
          _tmpFinalAmountFen = _stmt.getLong(_columnIndexOfFinalAmountFen)
          val _tmpSubtotalFen: Long
          _tmpSubtotalFen = _stmt.getLong(_columnIndexOfSubtotalFen)
          val _tmpDiscountFen: Long
          _tmpDiscountFen = _stmt.getLong(_columnIndexOfDiscountFen)
          val _tmpCheckoutAdjustmentFen: Long
          _tmpCheckoutAdjustmentFen = _stmt.getLong(_columnIndexOfCheckoutAdjustmentFen)
          val _tmpCheckoutAdjustmentReason: String
          _tmpCheckoutAdjustmentReason = _stmt.getText(_columnIndexOfCheckoutAdjustmentReason)
          val _tmpCheckoutAdjustmentNote: String
          _tmpCheckoutAdjustmentNote = _stmt.getText(_columnIndexOfCheckoutAdjustmentNote)
          val _tmpMemberId: Long?
          if (_stmt.isNull(_columnIndexOfMemberId)) {
            _tmpMemberId = null
          } else {
            _tmpMemberId = _stmt.getLong(_columnIndexOfMemberId)
          }
          val _tmpMemberNameSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberNameSnapshot)) {
            _tmpMemberNameSnapshot = null
          } else {
            _tmpMemberNameSnapshot = _stmt.getText(_columnIndexOfMemberNameSnapshot)
          }
          val _tmpMemberPhoneSnapshot: String?
          if (_stmt.isNull(_columnIndexOfMemberPhoneSnapshot)) {
            _tmpMemberPhoneSnapshot = null
          } else {
            _tmpMemberPhoneSnapshot = _stmt.getText(_columnIndexOfMemberPhoneSnapshot)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPaidAt: Long
          _tmpPaidAt = _stmt.getLong(_columnIndexOfPaidAt)
          val _tmpItemCount: Int
          _tmpItemCount = _stmt.getLong(_columnIndexOfItemCount).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRefundedTotalFen: Long
          _tmpRefundedTotalFen = _stmt.getLong(_columnIndexOfRefundedTotalFen)
          val _tmpRefundType: String?
          if (_stmt.isNull(_columnIndexOfRefundType)) {
            _tmpRefundType = null
          } else {
            _tmpRefundType = _stmt.getText(_columnIndexOfRefundType)
          }
          val _tmpRefundItemsJson: String?
          if (_stmt.isNull(_columnIndexOfRefundItemsJson)) {
            _tmpRefundItemsJson = null
          } else {
            _tmpRefundItemsJson = _stmt.getText(_columnIndexOfRefundItemsJson)
          }
          val _tmpRefundReason: String?
          if (_stmt.isNull(_columnIndexOfRefundReason)) {
            _tmpRefundReason = null
          } else {
            _tmpRefundReason = _stmt.getText(_columnIndexOfRefundReason)
          }
          val _tmpRefundNote: String?
          if (_stmt.isNull(_columnIndexOfRefundNote)) {
            _tmpRefundNote = null
          } else {
            _tmpRefundNote = _stmt.getText(_columnIndexOfRefundNote)
          }
          val _tmpRefundedAt: Long?
          if (_stmt.isNull(_columnIndexOfRefundedAt)) {
            _tmpRefundedAt = null
          } else {
            _tmpRefundedAt = _stmt.getLong(_columnIndexOfRefundedAt)
          }
          // Positional arguments follow PaidOrderSummary's constructor, with createdAt last, as in
          // observePaidOrders.
          _item =
              PaidOrderSummary(_tmpId,_tmpServiceType,_tmpTableNameSnapshot,_tmpQuickOrderNumber,_tmpPaymentMethod,_tmpPaymentBreakdown,_tmpRemark,_tmpFinalAmountFen,_tmpSubtotalFen,_tmpDiscountFen,_tmpCheckoutAdjustmentFen,_tmpCheckoutAdjustmentReason,_tmpCheckoutAdjustmentNote,_tmpMemberId,_tmpMemberNameSnapshot,_tmpMemberPhoneSnapshot,_tmpPaidAt,_tmpItemCount,_tmpStatus,_tmpRefundedTotalFen,_tmpRefundType,_tmpRefundItemsJson,_tmpRefundReason,_tmpRefundNote,_tmpRefundedAt,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves an OPEN order to PARKED.
   */
  public override suspend fun parkOrder(orderId: Long, now: Long): Int {
    // status = 'OPEN' guards the change: the call returns 1 when the order moved and 0 if it is
    // absent or not OPEN, so parking the same order twice gives 1 then 0.
    val _sql: String = "UPDATE pos_orders SET status = 'PARKED', updated_at = ? WHERE id = ? AND status" +
            " = 'OPEN'"
    // performSuspending(db, false, true) gives a writable connection in a transaction, or the
    // caller's transaction if one is open.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, orderId)
        // step() runs the UPDATE. getTotalChangedRows then reads SQLite's count of rows changed on
        // this connection, and that count is the method's result.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves a PARKED order back to OPEN.
   */
  public override suspend fun resumeOrder(orderId: Long, now: Long): Int {
    // Mirror of parkOrder: only a PARKED row changes, so resuming an OPEN order returns 0.
    // updated_at is set to now, which puts the order at the front of observeOpenOrders if it has a
    // key.
    val _sql: String = "UPDATE pos_orders SET status = 'OPEN', updated_at = ? WHERE id = ? AND status" +
            " = 'PARKED'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, orderId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the status of an order that is already in one of the paid states.
   */
  public override suspend fun markOrderStatus(
    orderId: Long,
    status: String,
    now: Long,
  ): Int {
    // Only rows currently PAID, PARTIALLY_REFUNDED or REFUNDED change, and the new status text is
    // bound as given. An OPEN or PARKED order is left untouched and 0 is returned.
    val _sql: String = "UPDATE pos_orders SET status = ?, updated_at = ? WHERE id = ? AND status " +
            "IN ('PAID', 'PARTIALLY_REFUNDED', 'REFUNDED')"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, orderId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets a member's wallet balance only if nobody changed it since it was read.
   */
  public override suspend fun updateMemberWalletBalance(
    memberId: Long,
    before: Long,
    after: Long,
    now: Long,
    maximum: Long,
  ): Int {
    // Compare-and-set on the balance: the row changes only if balance_fen still equals before and
    // after lies in 0..maximum. With before 5000, after 3000 and maximum 100000 it returns 1. If
    // another write already moved the balance to 4000, or after is -200, it returns 0 and the
    // balance stays as it was.
    val _sql: String = "UPDATE member_wallets SET balance_fen = ?, updated_at = ? WHERE member_id = ?" +
            " AND balance_fen = ? AND ? >= 0 AND ? <= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // after is bound three times: as the new value and again for the ? >= 0 and ? <= ? range
        // checks, so positions 5 and 6 must carry the same value as position 1.
        _stmt.bindLong(_argIndex, after)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, memberId)
        _argIndex = 4
        _stmt.bindLong(_argIndex, before)
        _argIndex = 5
        _stmt.bindLong(_argIndex, after)
        _argIndex = 6
        _stmt.bindLong(_argIndex, after)
        _argIndex = 7
        _stmt.bindLong(_argIndex, maximum)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts one more use of a coupon if it may still be used.
   */
  public override suspend fun incrementCouponUsedCount(id: Long, now: Long): Int {
    // Only an ACTIVE coupon with room left changes, and total_count 0 means no cap in this SQL.
    // With total 10 and used 9 the call returns 1 and used becomes 10; the next call finds 10 < 10
    // false and returns 0.
    val _sql: String = "UPDATE coupons SET used_count = used_count + 1, updated_at = ? WHERE id = ? " +
            "AND status = 'ACTIVE' AND (total_count = 0 OR used_count < total_count)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets a member's points and running totals only if the points balance is unchanged since it was
   * read.
   */
  public override suspend fun updateMemberPoints(
    memberId: Long,
    beforePoints: Long,
    afterPoints: Long,
    totalEarned: Long,
    totalRedeemed: Long,
    now: Long,
  ): Int {
    // Compare-and-set on points: matches only if points still equals beforePoints and afterPoints
    // is not negative. total_earned and total_redeemed are written as given, not added to, so the
    // caller passes the new totals. With beforePoints 500 and afterPoints 300 it returns 1 only if
    // the row still shows 500.
    val _sql: String = """
        |
        |        UPDATE member_points
        |        SET points = ?, total_earned = ?, total_redeemed = ?, updated_at = ?
        |        WHERE member_id = ? AND points = ? AND ? >= 0
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, afterPoints)
        _argIndex = 2
        _stmt.bindLong(_argIndex, totalEarned)
        _argIndex = 3
        _stmt.bindLong(_argIndex, totalRedeemed)
        _argIndex = 4
        _stmt.bindLong(_argIndex, now)
        _argIndex = 5
        _stmt.bindLong(_argIndex, memberId)
        _argIndex = 6
        _stmt.bindLong(_argIndex, beforePoints)
        _argIndex = 7
        // afterPoints is bound a second time at position 7 for the >= 0 check, so it must match
        // position 1.
        _stmt.bindLong(_argIndex, afterPoints)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Adds one unit to an item line.
   */
  public override suspend fun incrementItem(itemId: Long, now: Long): Int {
    // The WHERE names only the item id, so the order's status is not part of the condition. A
    // missing id returns 0.
    val _sql: String = "UPDATE pos_order_items SET quantity = quantity + 1, updated_at = ? WHERE id " +
            "= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, itemId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Takes one unit off an item line.
   */
  public override suspend fun decrementItem(itemId: Long, now: Long): Int {
    // quantity > 1 keeps a line from reaching 0 through this call: quantity 3 becomes 2, while
    // quantity 1 stays and 0 is returned. A result of 0 therefore means the line is missing or
    // already at 1.
    val _sql: String = "UPDATE pos_order_items SET quantity = quantity - 1, updated_at = ? WHERE id " +
            "= ? AND quantity > 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, itemId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Adds a signed amount to an item line's quantity.
   */
  public override suspend fun addItemQuantity(
    itemId: Long,
    delta: Int,
    now: Long,
  ): Int {
    // Unlike decrementItem, the SQL puts no condition on the resulting quantity: quantity 2 with
    // delta 3 becomes 5, and with delta -1 becomes 1.
    val _sql: String = "UPDATE pos_order_items SET quantity = quantity + ?, updated_at = ? WHERE id " +
            "= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // delta is widened to Long for bindLong.
        _stmt.bindLong(_argIndex, delta.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, itemId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one item line of an order.
   */
  public override suspend fun deleteOrderItem(itemId: Long, orderId: Long): Int {
    // The item must also belong to orderId, so an item id from another order deletes nothing and
    // returns 0.
    val _sql: String = "DELETE FROM pos_order_items WHERE id = ? AND order_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, itemId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, orderId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Bumps an OPEN order's updated_at.
   */
  public override suspend fun touchOpenOrder(orderId: Long, now: Long): Int {
    // Only updated_at changes, but that write is enough to re-emit every flow watching pos_orders
    // and to move the order to the front of observeOpenOrders.
    val _sql: String = "UPDATE pos_orders SET updated_at = ? WHERE id = ? AND status = 'OPEN'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, orderId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Replaces the remark of an OPEN order.
   */
  public override suspend fun updateRemark(
    orderId: Long,
    remark: String,
    now: Long,
  ): Int {
    // Only an OPEN order changes, so a PARKED or paid order returns 0. remark is bound with
    // bindText, so this call never stores NULL.
    val _sql: String = "UPDATE pos_orders SET remark = ?, updated_at = ? WHERE id = ? AND status = " +
            "'OPEN'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, remark)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, orderId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Attaches, replaces or clears the member on an OPEN order.
   */
  public override suspend fun updateOrderMember(
    orderId: Long,
    activeKey: String,
    memberId: Long?,
    memberName: String?,
    memberPhone: String?,
    discountPerMille: Int,
    now: Long,
  ): Int {
    // The active key must match as well as the id, so a caller holding a key that markOrderPaid
    // has since cleared changes nothing. Passing null for memberId, name and phone writes NULLs,
    // clearing the member.
    val _sql: String = """
        |
        |        UPDATE pos_orders SET member_id = ?, member_name_snapshot = ?,
        |            member_phone_snapshot = ?, member_discount_per_mille = ?,
        |            updated_at = ? WHERE id = ? AND status = 'OPEN' AND active_key = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each nullable argument is bound with bindNull when absent, because bindLong and bindText
        // take non-null values.
        if (memberId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, memberId)
        }
        _argIndex = 2
        if (memberName == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, memberName)
        }
        _argIndex = 3
        if (memberPhone == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, memberPhone)
        }
        _argIndex = 4
        _stmt.bindLong(_argIndex, discountPerMille.toLong())
        _argIndex = 5
        _stmt.bindLong(_argIndex, now)
        _argIndex = 6
        _stmt.bindLong(_argIndex, orderId)
        _argIndex = 7
        _stmt.bindText(_argIndex, activeKey)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes an OPEN order by id and active key.
   */
  public override suspend fun deleteEmptyOpenOrder(orderId: Long, activeKey: String): Int {
    // Emptiness is not tested in this statement: it deletes any OPEN row whose id and key both
    // match, and it does not touch pos_order_items itself. It returns 1 when a row was deleted and
    // 0 otherwise.
    val _sql: String = "DELETE FROM pos_orders WHERE id = ? AND status = 'OPEN' AND active_key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        _argIndex = 2
        _stmt.bindText(_argIndex, activeKey)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Closes an OPEN order as PAID with its final money figures.
   */
  public override suspend fun markOrderPaid(
    orderId: Long,
    activeKey: String,
    paymentMethod: String,
    subtotalFen: Long,
    discountFen: Long,
    checkoutAdjustmentFen: Long,
    checkoutAdjustmentReason: String,
    checkoutAdjustmentNote: String,
    finalAmountFen: Long,
    couponDiscountFen: Long,
    pointRedeemFen: Long,
    memberId: Long?,
    memberName: String?,
    memberPhone: String?,
    discountPerMille: Int,
    paidAt: Long,
  ): Int {
    // One UPDATE moves an OPEN order with the matching key to PAID, stores the money breakdown and
    // member snapshot, and sets active_key to NULL. Clearing the key takes the order out of
    // getOpenOrder and observeOpenOrders, and the status and key guard makes a second call for the
    // same order return 0.
    val _sql: String = """
        |
        |        UPDATE pos_orders
        |        SET status = 'PAID', active_key = NULL, payment_method = ?,
        |            subtotal_fen = ?, discount_fen = ?,
        |            checkout_adjustment_fen = ?,
        |            checkout_adjustment_reason = ?,
        |            checkout_adjustment_note = ?,
        |            final_amount_fen = ?,
        |            coupon_discount_fen = ?, point_redeem_fen = ?,
        |            member_id = ?, member_name_snapshot = ?, member_phone_snapshot = ?,
        |            member_discount_per_mille = ?,
        |            paid_at = ?, updated_at = ?
        |        WHERE id = ? AND status = 'OPEN' AND active_key = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // 17 placeholders are bound in SQL order: 15 SET values, then id and active key for the
        // WHERE.
        _stmt.bindText(_argIndex, paymentMethod)
        _argIndex = 2
        _stmt.bindLong(_argIndex, subtotalFen)
        _argIndex = 3
        _stmt.bindLong(_argIndex, discountFen)
        _argIndex = 4
        _stmt.bindLong(_argIndex, checkoutAdjustmentFen)
        _argIndex = 5
        _stmt.bindText(_argIndex, checkoutAdjustmentReason)
        _argIndex = 6
        _stmt.bindText(_argIndex, checkoutAdjustmentNote)
        _argIndex = 7
        _stmt.bindLong(_argIndex, finalAmountFen)
        _argIndex = 8
        _stmt.bindLong(_argIndex, couponDiscountFen)
        _argIndex = 9
        _stmt.bindLong(_argIndex, pointRedeemFen)
        _argIndex = 10
        if (memberId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, memberId)
        }
        _argIndex = 11
        if (memberName == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, memberName)
        }
        _argIndex = 12
        if (memberPhone == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, memberPhone)
        }
        _argIndex = 13
        _stmt.bindLong(_argIndex, discountPerMille.toLong())
        _argIndex = 14
        // paidAt fills both paid_at and updated_at (positions 14 and 15), so a freshly paid order
        // has the two equal.
        _stmt.bindLong(_argIndex, paidAt)
        _argIndex = 15
        _stmt.bindLong(_argIndex, paidAt)
        _argIndex = 16
        _stmt.bindLong(_argIndex, orderId)
        _argIndex = 17
        _stmt.bindText(_argIndex, activeKey)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The transaction helpers: each hands performInTransactionSuspending a block that runs the
   * interface's own default body (super), so the default method's steps all run inside the one
   * transaction the override opens.
   */
  private fun refundPaidOrderTransaction(
    __dao: OrderDao_Impl,
    orderId: Long,
    reason: RefundReason,
    note: String,
    now: Long,
    requestedAmountFen: Long?,
    refundType: String,
    refundItemsJson: String?,
  ): suspend () -> OrderRefundResult = {
    __dao.__superRefundPaidOrder(orderId, reason, note, now, requestedAmountFen, refundType, refundItemsJson)
  }

  /**
   * Forwards to the interface's default refundPaidOrder. The lambda from
   * refundPaidOrderTransaction reaches the default body through this private method.
   */
  private suspend fun __superRefundPaidOrder(
    orderId: Long,
    reason: RefundReason,
    note: String,
    now: Long,
    requestedAmountFen: Long?,
    refundType: String,
    refundItemsJson: String?,
  ): OrderRefundResult = super.refundPaidOrder(orderId, reason, note, now, requestedAmountFen, refundType, refundItemsJson)

  /**
   * Builds the block without running it. performInTransactionSuspending invokes it once the
   * transaction is open, and addDish returns its result.
   */
  private fun addDishTransaction(
    __dao: OrderDao_Impl,
    activeKey: String,
    serviceType: OrderServiceType,
    tableId: Long?,
    tableName: String?,
    dish: DishEntity,
    categoryName: String,
    now: Long,
  ): suspend () -> PosOrderEntity = {
    __dao.__superAddDish(activeKey, serviceType, tableId, tableName, dish, categoryName, now)
  }

  /**
   * Forwards to the default addDish with the arguments unchanged.
   */
  private suspend fun __superAddDish(
    activeKey: String,
    serviceType: OrderServiceType,
    tableId: Long?,
    tableName: String?,
    dish: DishEntity,
    categoryName: String,
    now: Long,
  ): PosOrderEntity = super.addDish(activeKey, serviceType, tableId, tableName, dish, categoryName, now)

  /**
   * The returned suspend lambda captures the DAO and the arguments. Nothing is read or written
   * until the transaction runs it.
   */
  private fun reduceItemTransaction(
    __dao: OrderDao_Impl,
    activeKey: String,
    orderId: Long,
    itemId: Long,
    now: Long,
  ): suspend () -> Unit = {
    __dao.__superReduceItem(activeKey, orderId, itemId, now)
  }

  private suspend fun __superReduceItem(
    activeKey: String,
    orderId: Long,
    itemId: Long,
    now: Long,
  ): Unit = super.reduceItem(activeKey, orderId, itemId, now)

  private fun removeItemTransaction(
    __dao: OrderDao_Impl,
    activeKey: String,
    orderId: Long,
    itemId: Long,
    now: Long,
  ): suspend () -> Unit = {
    __dao.__superRemoveItem(activeKey, orderId, itemId, now)
  }

  private suspend fun __superRemoveItem(
    activeKey: String,
    orderId: Long,
    itemId: Long,
    now: Long,
  ): Unit = super.removeItem(activeKey, orderId, itemId, now)

  private fun restoreRemovedItemTransaction(
    __dao: OrderDao_Impl,
    activeKey: String,
    serviceType: OrderServiceType,
    tableId: Long?,
    tableNameSnapshot: String?,
    quickOrderNumber: String?,
    item: PosOrderItemEntity,
    now: Long,
    restore: OrderRestoreContext,
  ): suspend () -> PosOrderEntity = {
    __dao.__superRestoreRemovedItem(activeKey, serviceType, tableId, tableNameSnapshot, quickOrderNumber, item, now, restore)
  }

  private suspend fun __superRestoreRemovedItem(
    activeKey: String,
    serviceType: OrderServiceType,
    tableId: Long?,
    tableNameSnapshot: String?,
    quickOrderNumber: String?,
    item: PosOrderItemEntity,
    now: Long,
    restore: OrderRestoreContext,
  ): PosOrderEntity = super.restoreRemovedItem(activeKey, serviceType, tableId, tableNameSnapshot, quickOrderNumber, item, now, restore)

  /**
   * Captures all ten settle arguments unchanged, including a null splits list, and passes them to
   * __superSettle inside the transaction.
   */
  private fun settleTransaction(
    __dao: OrderDao_Impl,
    activeKey: String,
    paymentMethod: PaymentMethod,
    now: Long,
    activeMember: MemberEntity?,
    memberEnabled: Boolean,
    storedValueEnabled: Boolean,
    checkoutAdjustment: CheckoutAdjustmentInput,
    couponId: Long?,
    redeemPoints: Long,
    splits: List<PaymentSplit>?,
  ): suspend () -> CheckoutResult = {
    __dao.__superSettle(activeKey, paymentMethod, now, activeMember, memberEnabled, storedValueEnabled, checkoutAdjustment, couponId, redeemPoints, splits)
  }

  /**
   * Forwards to the default settle, whose CheckoutResult becomes the override's result after the
   * transaction commits.
   */
  private suspend fun __superSettle(
    activeKey: String,
    paymentMethod: PaymentMethod,
    now: Long,
    activeMember: MemberEntity?,
    memberEnabled: Boolean,
    storedValueEnabled: Boolean,
    checkoutAdjustment: CheckoutAdjustmentInput,
    couponId: Long?,
    redeemPoints: Long,
    splits: List<PaymentSplit>?,
  ): CheckoutResult = super.settle(activeKey, paymentMethod, now, activeMember, memberEnabled, storedValueEnabled, checkoutAdjustment, couponId, redeemPoints, splits)

  public companion object {
    // No type converters are needed: every column here is read and bound as Long, Int or String,
    // and values such as status and payment method are kept as text.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
