package com.miriria.shared

import kotlinx.coroutines.flow.Flow

// Order, item, payment, refund, coupon and member-points/wallet access, plus observable order flows.
interface OrderDao {
    /**
     * The observers return Flow and are not suspend, so calling them needs no coroutine, but
     * collecting them does.
     */
    fun observeOpenOrders(): Flow<List<PosOrderEntity>>

    fun observeOpenQuickOrders(): Flow<List<PosOrderEntity>>

    fun observeParkedOrders(): Flow<List<PosOrderEntity>>

    fun observeOrderItems(orderId: Long): Flow<List<PosOrderItemEntity>>

    /**
     * The result is nullable, so callers must handle the case where no order comes back.
     */
    suspend fun getOpenOrder(activeKey: String): PosOrderEntity?

    suspend fun getOpenQuickOrder(number: String): PosOrderEntity?

    suspend fun getOrderById(orderId: Long): PosOrderEntity?

    suspend fun insertOpenOrder(order: PosOrderEntity): Long

    suspend fun touchOpenOrder(orderId: Long, now: Long): Int

    suspend fun insertOrderItem(item: PosOrderItemEntity): Long

    suspend fun addItemQuantity(itemId: Long, delta: Int, now: Long): Int

    suspend fun incrementItem(itemId: Long, now: Long): Int

    suspend fun decrementItem(itemId: Long, now: Long): Int

    suspend fun getOrderItems(orderId: Long): List<PosOrderItemEntity>

    suspend fun getOrderItemForDish(orderId: Long, dishId: Long): PosOrderItemEntity?

    suspend fun countOrderItems(orderId: Long): Int

    suspend fun deleteOrderItem(itemId: Long, orderId: Long): Int

    suspend fun deleteEmptyOpenOrder(orderId: Long, activeKey: String): Int

    suspend fun updateRemark(orderId: Long, remark: String?, now: Long): Int

    suspend fun parkOrder(orderId: Long, now: Long): Int

    suspend fun resumeOrder(orderId: Long, now: Long): Int

    suspend fun countRefundsForOrder(orderId: Long): Int

    suspend fun maxRefundSequenceForOrder(orderId: Long): Int

    suspend fun countCompletedOrders(): Long

    suspend fun getRefundForOrder(orderId: Long): OrderRefundEntity?

    suspend fun insertRefund(refund: OrderRefundEntity): Long

    suspend fun insertRefundSplit(split: OrderRefundSplitEntity): Long

    suspend fun sumRefundedForOrder(orderId: Long): Long

    suspend fun getOrderPayments(orderId: Long): List<PosOrderPaymentEntity>

    suspend fun insertOrderPayment(payment: PosOrderPaymentEntity): Long

    suspend fun addDish(
        activeKey: String,
        serviceType: OrderServiceType,
        tableId: Long?,
        tableName: String,
        dish: DishEntity,
        categoryName: String,
        now: Long
    ): PosOrderEntity

    suspend fun countOpenOrdersForDish(dishId: Long): Int

    suspend fun countOpenOrdersForTable(tableId: Long): Int

    suspend fun countQuickOrdersInRange(startAt: Long, endAt: Long): Int

    suspend fun getCouponById(id: Long): CouponEntity?

    suspend fun getDishSalesRanking(startAt: Long, endAt: Long): List<DishSalesRankingEntry>

    suspend fun getMemberPoints(memberId: Long): MemberPointsEntity?

    suspend fun getMemberWallet(memberId: Long): MemberWalletEntity?

    suspend fun getPaidOrders(startAt: Long, endAt: Long): List<PaidOrderSummary>

    suspend fun incrementCouponUsedCount(id: Long, now: Long): Int

    suspend fun insertCouponRedemption(redemption: CouponRedemptionEntity): Long

    suspend fun insertMemberPoints(points: MemberPointsEntity): Long

    suspend fun insertPointTransaction(transaction: MemberPointTransactionEntity): Long

    suspend fun insertWalletTransaction(transaction: MemberWalletTransactionEntity): Long

    /**
     * The member fields are nullable, so an order can be marked paid without a member.
     */
    suspend fun markOrderPaid(
        orderId: Long,
        activeKey: String,
        paymentMethod: String,
        subtotalFen: Long,
        discountFen: Long,
        checkoutAdjustmentFen: Long,
        checkoutAdjustmentReason: String?,
        checkoutAdjustmentNote: String?,
        finalAmountFen: Long,
        couponDiscountFen: Long,
        pointRedeemFen: Long,
        memberId: Long?,
        memberName: String?,
        memberPhone: String?,
        discountPerMille: Int,
        paidAt: Long
    ): Int

    suspend fun markOrderStatus(orderId: Long, status: String, now: Long): Int

    fun observeDishSalesRanking(startAt: Long, endAt: Long): Flow<List<DishSalesRankingEntry>>

    fun observeLedger(startAt: Long, endAt: Long): Flow<LedgerSummary>

    fun observeOpenOrderTotals(): Flow<List<OpenOrderTotal>>

    fun observeOpenQuickOrderSummaries(): Flow<List<OpenQuickOrderSummary>>

    /**
     * Each emission is nullable, so a collector must handle a null summary as well as a paid
     * order.
     */
    fun observePaidOrder(orderId: Long): Flow<PaidOrderSummary?>

    fun observePaidOrders(startAt: Long, endAt: Long): Flow<List<PaidOrderSummary>>

    /**
     * This returns Unit, so callers get no value back. Only a thrown exception can signal a
     * failure.
     */
    suspend fun reduceItem(activeKey: String, orderId: Long, itemId: Long, now: Long)

    /**
     * The requested amount, refund type and item JSON are all nullable, so callers may omit any of
     * them. The outcome comes back as an OrderRefundResult rather than a row count.
     */
    suspend fun refundPaidOrder(
        orderId: Long,
        reason: RefundReason,
        note: String?,
        now: Long,
        requestedAmountFen: Long?,
        refundType: String?,
        refundItemsJson: String?
    ): OrderRefundResult

    suspend fun removeItem(activeKey: String, orderId: Long, itemId: Long, now: Long)

    suspend fun restoreRemovedItem(
        activeKey: String,
        serviceType: OrderServiceType,
        tableId: Long?,
        tableNameSnapshot: String,
        quickOrderNumber: String?,
        item: PosOrderItemEntity,
        now: Long,
        restore: OrderRestoreContext
    ): PosOrderEntity

    /**
     * The member, checkout adjustment and coupon are nullable, while redeemPoints and splits must
     * always be passed, even when they are zero or empty.
     */
    suspend fun settle(
        activeKey: String,
        paymentMethod: PaymentMethod,
        now: Long,
        activeMember: MemberEntity?,
        memberEnabled: Boolean,
        storedValueEnabled: Boolean,
        checkoutAdjustment: CheckoutAdjustmentInput?,
        couponId: Long?,
        redeemPoints: Long,
        splits: List<PaymentSplit>
    ): CheckoutResult

    suspend fun updateMemberPoints(
        memberId: Long,
        beforePoints: Long,
        afterPoints: Long,
        totalEarned: Long,
        totalRedeemed: Long,
        now: Long
    ): Int

    suspend fun updateMemberWalletBalance(memberId: Long, before: Long, after: Long, now: Long, maximum: Long): Int

    suspend fun updateOrderMember(
        orderId: Long,
        activeKey: String,
        memberId: Long?,
        memberName: String?,
        memberPhone: String?,
        discountPerMille: Int,
        now: Long
    ): Int
}
