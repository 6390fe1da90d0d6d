/*
 * Wraps the order, POS, member and combo DAOs of one PosDatabase so that screens read and change
 * orders through a single object. Read methods pass DAO flows or lists through, often after
 * turning today or a calendar date into an epoch-millisecond range whose day edges fall at
 * midnight in the system time zone. Write methods first pass the write guard (checkout passes its
 * own guard check), then find the open order through the key that activeOrderKey builds from
 * service type, table id and quick-order number. Item changes, undo, checkout adjustments and
 * refunds then record an owner operation, built partly from order state read before the DAO call
 * changed it. Refunds also need sensitive-action authorization before anything is written.
 */
package com.miriria.shared

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * Only the database is required; the write guard, sensitive-action gateway and operation logger
 * have default objects, so callers that need real access checks or logging must pass their own.
 */
class OrderRepository internal constructor(
    private val database: PosDatabase,
    private val writeGuard: BusinessWriteGuard = AllowAllBusinessWriteGuard,
    private val sensitiveGateway: SensitiveActionGateway = AllowAllSensitiveActionGateway,
    private val operationLogger: OwnerOperationLogger = NoOpOwnerOperationLogger
) {
    /**
     * The four DAOs come from the one database handed to the constructor, so every query and write
     * here goes to the same store.
     */
    private val dao = database.orderDao()
    private val posDao = database.posDao()
    private val memberDao = database.memberDao()
    private val comboDao = database.comboDao()

    /**
     * Hands out the owner-operation log DAO of this repository's database to code in the same
     * module.
     */
    internal fun databaseOwnerLogDao(): OwnerOperationLogDao = database.ownerOperationLogDao()

    fun observeOpenOrders(): Flow<List<PosOrderEntity>> = dao.observeOpenOrders()

    fun observeOpenQuickOrders(): Flow<List<PosOrderEntity>> = dao.observeOpenQuickOrders()

    fun observeOpenQuickOrderSummaries(): Flow<List<OpenQuickOrderSummary>> =
        dao.observeOpenQuickOrderSummaries()

    fun observeOpenOrderTotals(): Flow<List<OpenOrderTotal>> = dao.observeOpenOrderTotals()

    fun observeEnabledTableCount(): Flow<Int> = posDao.observeEnabledTableCount()

    fun observeOrderItems(orderId: Long): Flow<List<PosOrderItemEntity>> =
        dao.observeOrderItems(orderId)

    fun observePaidOrder(orderId: Long): Flow<PaidOrderSummary?> = dao.observePaidOrder(orderId)

    /** The dishes of all the order's refunds, each dish once with its refunded quantities summed. */
    fun observeRefundedItems(orderId: Long): Flow<List<RefundedItemLine>> = dao.observeRefundItemsJson(orderId).map { jsons ->
        jsons.flatMap(::decodeRefundItemsJson).groupBy { it.itemId }.map { (_, lines) -> lines.first().copy(quantity = lines.sumOf { it.quantity }) }
    }

    /**
     * With todayOnly false, the range runs from Long.MIN_VALUE to Long.MAX_VALUE, so no paid-at
     * timestamp is filtered out.
     */
    fun observePaidOrders(todayOnly: Boolean): Flow<List<PaidOrderSummary>> {
        val (start, end) = if (todayOnly) todayRange() else Long.MIN_VALUE to Long.MAX_VALUE
        return dao.observePaidOrders(start, end)
    }

    fun observeTodayLedger(): Flow<LedgerSummary> {
        val (start, end) = todayRange()
        return dao.observeLedger(start, end)
    }

    fun observeLedger(date: LocalDate): Flow<LedgerSummary> {
        val (start, end) = dateRange(date)
        return dao.observeLedger(start, end)
    }

    /**
     * Unlike observeLedger(date), the bounds are passed to the DAO exactly as given, with no
     * time-zone conversion.
     */
    fun observeLedgerRange(startAt: Long, endAt: Long): Flow<LedgerSummary> {
        return dao.observeLedger(startAt, endAt)
    }

    fun observePaidOrdersInRange(startAt: Long, endAt: Long): Flow<List<PaidOrderSummary>> {
        return dao.observePaidOrders(startAt, endAt)
    }

    fun observeDishSalesRanking(startAt: Long, endAt: Long): Flow<List<DishSalesRankingEntry>> {
        return dao.observeDishSalesRanking(startAt, endAt)
    }

    suspend fun getPaidOrdersInRange(startAt: Long, endAt: Long): List<PaidOrderSummary> {
        return dao.getPaidOrders(startAt, endAt)
    }

    suspend fun getDishSalesRanking(startAt: Long, endAt: Long): List<DishSalesRankingEntry> {
        return dao.getDishSalesRanking(startAt, endAt)
    }

    /**
     * The quick-order number counts upward within the local day that contains now, so numbering
     * starts again the next day.
     */
    suspend fun createQuickOrder(now: Long = Clock.System.now().toEpochMilliseconds()): PosOrderEntity {
        writeGuard.requireWriteAccess()
        val (start, end) = dayRange(now)
        var newId = 0L
        var number = ""
        var key = ""
        // Up to 100 numbers are tried. Each attempt adds one to the number, so a rejected insert
        // moves on to the next number instead of retrying the same one.
        for (attempt in 0 until 100) {
            // For example, with four quick orders already in today's range, attempt 0 tries 5 and
            // attempt 1 tries 6. The value is zero-padded to three digits, so 5 becomes 005, and
            // 1000 and above keep all their digits.
            val next = dao.countQuickOrdersInRange(start, end) + 1 + attempt
            number = "快速单${next.toString().padStart(3, '0')}号"
            key = activeOrderKey(OrderServiceType.QUICK, null, number)
            val order = PosOrderEntity(
                serviceType = "QUICK",
                tableId = null,
                tableNameSnapshot = null,
                quickOrderNumber = number,
                activeKey = key,
                createdAt = now,
                updatedAt = now
            )
            newId = dao.insertOpenOrder(order)
            // A positive row id counts as success. Anything else leaves newId at or below zero and
            // moves on to the next attempt.
            if (newId > 0) break
        }
        // If all 100 attempts fail, this throws IllegalStateException instead of returning a
        // half-made order.
        check(newId > 0) { "创建快速单单失败，请稍后重试。" }
        // The order is read back by its number so that the caller gets the stored row, including
        // its generated id.
        return requireNotNull(dao.getOpenQuickOrder(number)) { "快速单创建后查询失败，请重试。" }
    }

    suspend fun addDish(
        serviceType: OrderServiceType,
        table: DiningTableEntity?,
        dishId: Long,
        quickOrderNumber: String? = null
    ) {
        writeGuard.requireWriteAccess()
        // A missing dish or a missing category throws IllegalArgumentException before the order is
        // touched.
        val dish = requireNotNull(posDao.getDish(dishId)) { "商品不存在。" }
        val category = requireNotNull(posDao.getCategory(dish.categoryId)) { "商品分类不存在。" }
        val key = activeOrderKey(serviceType, table?.id, quickOrderNumber)
        // The check runs only when a quick number is given. A quick order without a number goes
        // straight to dao.addDish with the key built from a null number.
        if (serviceType == OrderServiceType.QUICK && quickOrderNumber != null) {
            requireNotNull(dao.getOpenQuickOrder(quickOrderNumber)) { "快速单单不存在或已结账。" }
        }
        dao.addDish(
            activeKey = key,
            serviceType = serviceType,
            tableId = table?.id,
            tableName = table?.name,
            dish = dish,
            categoryName = category.name,
            now = Clock.System.now().toEpochMilliseconds()
        )
    }

    suspend fun addCombo(
        serviceType: OrderServiceType,
        table: DiningTableEntity?,
        comboId: Long,
        quickOrderNumber: String? = null
    ) {
        writeGuard.requireWriteAccess()
        // Every combo dish is loaded and checked for being on sale and not sold out before any
        // dish is added. A single bad dish rejects the whole combo, and nothing is written.
        val comboItems = comboDao.getComboItems(comboId)
        require(comboItems.isNotEmpty()) { "该组合没有任何菜品，无法加入。" }
        val dishesWithQuantities = comboItems.map { comboItem ->
            val dish = requireNotNull(posDao.getDish(comboItem.dishId)) {
                "组合包含已删除的商品（ID ${comboItem.dishId}），无法加入。"
            }
            require(dish.onSale) { "组合包含已下架商品「${dish.name}」，无法加入。" }
            require(!dish.soldOut) { "这个套餐里有菜卖完了（「${dish.name}」），暂时点不了。" }
            dish to comboItem.quantity
        }
        val key = activeOrderKey(serviceType, table?.id, quickOrderNumber)
        if (serviceType == OrderServiceType.QUICK && quickOrderNumber != null) {
            requireNotNull(dao.getOpenQuickOrder(quickOrderNumber)) { "快速单单不存在或已结账。" }
        }
        // Each unit of a combo item becomes its own dao.addDish call, so quantity 3 means three
        // calls, each with a fresh timestamp. These are separate calls, so a failure partway
        // leaves the earlier dishes on the order.
        dishesWithQuantities.forEach { (dish, quantity) ->
            val category = requireNotNull(posDao.getCategory(dish.categoryId)) { "商品分类不存在。" }
            repeat(quantity) {
                dao.addDish(
                    activeKey = key,
                    serviceType = serviceType,
                    tableId = table?.id,
                    tableName = table?.name,
                    dish = dish,
                    categoryName = category.name,
                    now = Clock.System.now().toEpochMilliseconds()
                )
            }
        }
    }

    suspend fun reduceItem(
        serviceType: OrderServiceType,
        tableId: Long?,
        orderId: Long,
        itemId: Long,
        quickOrderNumber: String? = null
    ) {
        writeGuard.requireWriteAccess()
        val key = activeOrderKey(serviceType, tableId, quickOrderNumber)
        // The order and the item are read before the reduction so that the log shows the quantity
        // before the change. For example, quantity 3 is logged as 3→2.
        val order = dao.getOrderById(orderId)
        val item = dao.getOrderItems(orderId).firstOrNull { it.id == itemId }
        val now = Clock.System.now().toEpochMilliseconds()
        dao.reduceItem(key, orderId, itemId, now)
        // When itemId is not on the order, the DAO reduction is still called but nothing is
        // logged.
        if (item == null) return
        val tableLabel = orderTableLabel(serviceType, order, quickOrderNumber)
        operationLogger.record(
            OwnerOperationRecord(
                operation = SensitiveOperation.REDUCE_ORDER_ITEM,
                result = "SUCCESS",
                targetType = "ORDER_ITEM",
                targetId = itemId.toString(),
                targetSummary = "订单${orderNumberSnapshot(orderId)} · $tableLabel · 菜品${item.dishNameSnapshot} · 数量${item.quantity}→${item.quantity - 1} · 减1件",
                amountFen = item.unitPriceFen,
                businessKey = "REDUCE-ITEM:$orderId:$itemId:$now"
            )
        )
    }

    suspend fun removeItem(
        serviceType: OrderServiceType,
        tableId: Long?,
        orderId: Long,
        itemId: Long,
        quickOrderNumber: String? = null
    ) {
        writeGuard.requireWriteAccess()
        val key = activeOrderKey(serviceType, tableId, quickOrderNumber)
        // As in reduceItem, the item is read first, because after removal the row can no longer
        // supply its name, quantity or price for the log.
        val order = dao.getOrderById(orderId)
        val item = dao.getOrderItems(orderId).firstOrNull { it.id == itemId }
        val now = Clock.System.now().toEpochMilliseconds()
        dao.removeItem(key, orderId, itemId, now)
        if (item == null) return
        val tableLabel = orderTableLabel(serviceType, order, quickOrderNumber)
        operationLogger.record(
            OwnerOperationRecord(
                operation = SensitiveOperation.REMOVE_ORDER_ITEM,
                result = "SUCCESS",
                targetType = "ORDER_ITEM",
                targetId = itemId.toString(),
                targetSummary = "订单${orderNumberSnapshot(orderId)} · $tableLabel · 菜品${item.dishNameSnapshot} · 退整行×${item.quantity}",
                amountFen = item.unitPriceFen * item.quantity,
                businessKey = "REMOVE-ITEM:$orderId:$itemId:$now"
            )
        )
    }

    /**
     * 撤销删除：把 [undo] 里的菜品恢复回原订单；原单已不在时会重建一单。
     * 成功后写一条 Owner 操作日志，记录恢复到哪笔单、是否重建了订单。
     *
     * @return 实际承接恢复的订单 id（可能与原订单 id 不同）
     */
    suspend fun undoRemoveItem(undo: RemovedOrderItemUndo): Long {
        writeGuard.requireWriteAccess()
        val activeKey = activeOrderKey(undo.serviceType, undo.tableId, undo.quickOrderNumber)
        val now = Clock.System.now().toEpochMilliseconds()
        // Only an active member is restored. A member deactivated since the removal resolves to
        // null and is passed on as such.
        val member = undo.memberId?.let { memberDao.getActiveMember(it) }
        val restored = dao.restoreRemovedItem(
            activeKey = activeKey,
            serviceType = undo.serviceType,
            tableId = undo.tableId,
            tableNameSnapshot = undo.tableNameSnapshot,
            quickOrderNumber = undo.quickOrderNumber,
            item = undo.item,
            now = now,
            restore = OrderRestoreContext(
                orderId = undo.orderId,
                remark = undo.orderRemark,
                member = member,
                memberDiscountPerMille = undo.memberDiscountPerMille
            )
        )
        // A different id means the DAO placed the item on another order instead of the original
        // one, and the log wording records this.
        val rebuilt = restored.id != undo.orderId
        val tableLabel = orderTableLabel(undo.serviceType, restored, undo.quickOrderNumber)
        operationLogger.record(
            OwnerOperationRecord(
                operation = SensitiveOperation.RESTORE_ORDER_ITEM,
                result = "SUCCESS",
                targetType = "ORDER_ITEM",
                targetId = undo.item.id.toString(),
                targetSummary = "订单${orderNumberSnapshot(restored.id)} · $tableLabel · 菜品${undo.item.dishNameSnapshot} · 恢复×${undo.item.quantity} · 撤销删除${if (rebuilt) "（原单已空，已重建订单）" else ""}",
                amountFen = undo.item.unitPriceFen * undo.item.quantity,
                businessKey = "RESTORE-ITEM:${restored.id}:${undo.item.id}:$now"
            )
        )
        return restored.id
    }

    /**
     * Dine-in labels use the table-name snapshot, falling back to a fixed text. Other service
     * types use the order's quick number, then the passed number, then a generic label.
     */
    private fun orderTableLabel(
        serviceType: OrderServiceType,
        order: PosOrderEntity?,
        quickOrderNumber: String?
    ): String = if (serviceType == OrderServiceType.DINE_IN) {
        "桌台${order?.tableNameSnapshot ?: "未知"}"
    } else {
        order?.quickOrderNumber ?: quickOrderNumber ?: "快速单"
    }

    suspend fun updateRemark(
        serviceType: OrderServiceType,
        tableId: Long?,
        orderId: Long,
        remark: String,
        quickOrderNumber: String? = null
    ) {
        writeGuard.requireWriteAccess()
        // The 200-character limit is checked before trimming, so surrounding spaces count toward
        // it.
        require(remark.length <= 200) { "订单备注不能超过200个字符。" }
        val cleanRemark = remark.trim()
        val updated = dao.updateRemark(
            orderId = orderId,
            remark = cleanRemark,
            now = Clock.System.now().toEpochMilliseconds()
        )
        // Exactly one updated row is accepted. Zero rows means the order is missing or is no
        // longer open for remarks.
        check(updated == 1) { "订单已完成或不存在。" }
    }

    suspend fun selectMember(
        serviceType: OrderServiceType,
        tableId: Long?,
        member: MemberEntity?,
        discountPerMille: Int,
        quickOrderNumber: String? = null
    ) {
        writeGuard.requireWriteAccess()
        val activeKey = activeOrderKey(serviceType, tableId, quickOrderNumber)
        // A member can only be attached to an order that already exists, which happens once a dish
        // has been added.
        val order = requireNotNull(dao.getOpenOrder(activeKey)) { "请先加入商品后再选择会员。" }
        // The member is fetched again by id, so a member deactivated after the caller loaded it is
        // refused, and the stored name and phone come from the current row.
        val cleanMember = member?.let { candidate ->
            requireNotNull(memberDao.getActiveMember(candidate.id)) { "该会员已停用，不能用于新订单。" }
        }
        val updated = dao.updateOrderMember(
            orderId = order.id,
            activeKey = activeKey,
            memberId = cleanMember?.id,
            memberName = cleanMember?.name,
            memberPhone = cleanMember?.phone,
            discountPerMille = if (cleanMember == null) 1000 else discountPerMille,
            now = Clock.System.now().toEpochMilliseconds()
        )
        check(updated == 1) { "会员选择保存失败，请重试。" }
    }

    suspend fun checkout(
        serviceType: OrderServiceType,
        tableId: Long?,
        paymentMethod: PaymentMethod,
        memberEnabled: Boolean = true,
        storedValueEnabled: Boolean = false,
        quickOrderNumber: String? = null,
        checkoutAdjustment: CheckoutAdjustmentInput = CheckoutAdjustmentInput(),
        couponId: Long? = null,
        redeemPoints: Long = 0L,
        splits: List<PaymentSplit> = emptyList()
    ): CheckoutResult {
        // The guard receives the count of completed orders and decides from it whether checkout
        // may go ahead.
        writeGuard.requireCheckoutAccess(dao.countCompletedOrders())
        val activeKey = activeOrderKey(serviceType, tableId, quickOrderNumber)
        val order = requireNotNull(dao.getOpenOrder(activeKey)) { "当前订单不存在或已完成结账。" }
        // When member features are off, a member linked to the order is ignored. When they are on,
        // a linked member who has since been deactivated makes checkout throw.
        val linkedMember = if (memberEnabled && order.memberId != null) {
            requireNotNull(memberDao.getActiveMember(order.memberId)) { "该会员已停用，不能用于新订单。" }
        } else {
            null
        }
        // One timestamp serves as the settle time and as the log's operatedAt, so the two records
        // agree.
        val checkoutAt = Clock.System.now().toEpochMilliseconds()
        val result = dao.settle(
            activeKey = activeKey,
            paymentMethod = paymentMethod,
            now = checkoutAt,
            activeMember = linkedMember,
            memberEnabled = memberEnabled,
            storedValueEnabled = storedValueEnabled,
            checkoutAdjustment = checkoutAdjustment,
            couponId = couponId,
            redeemPoints = redeemPoints,
            splits = splits
        )
        // Only settlements with a positive adjustment are logged. The order is read again after
        // settle, so the summary shows its paid state.
        if (result.checkoutAdjustmentFen > 0L) {
            val paidOrder = dao.getOrderById(result.orderId)
            // With split payments, the single paymentMethod does not describe the payment, so a
            // combined label is logged instead.
            val methodName = if (splits.isEmpty()) paymentMethod.displayName else "多种方式"
            operationLogger.record(
                OwnerOperationRecord(
                    operation = SensitiveOperation.CHECKOUT_ADJUSTMENT,
                    result = "SUCCESS",
                    targetType = "ORDER",
                    targetId = result.orderId.toString(),
                    targetSummary = buildCheckoutAdjustmentLogSummary(paidOrder, result, methodName),
                    amountFen = result.checkoutAdjustmentFen,
                    reason = checkoutAdjustmentReasonText(checkoutAdjustment),
                    noteSummary = checkoutAdjustment.note.trim(),
                    businessKey = "CHECKOUT-ADJUSTMENT:${result.orderId}",
                    operatedAt = checkoutAt
                )
            )
        }
        return result
    }

    suspend fun refundOrder(
        orderId: Long,
        reason: RefundReason,
        note: String,
        refundedAt: Long = Clock.System.now().toEpochMilliseconds(),
        requestedAmountFen: Long? = null,
        refundType: String = "FULL",
        refundItemsJson: String? = null
    ): OrderRefundResult {
        writeGuard.requireWriteAccess()
        val cleanNote = note.trim()
        // Input is checked before authorization, so invalid input never triggers an authorization
        // prompt. A null requestedAmountFen skips the amount check.
        validateRefundInput(reason, cleanNote)?.let { message ->
            return OrderRefundResult.ValidationError(message)
        }
        if (requestedAmountFen != null && requestedAmountFen <= 0) {
            return OrderRefundResult.ValidationError("退款金额必须大于 0。")
        }
        // Cancelled and Failed return at once, before anything is written or logged.
        val authorization = when (val result = sensitiveGateway.authorize(SensitiveOperation.REFUND_ORDER)) {
            is OwnerAuthorizationResult.Success -> result.evidence
            OwnerAuthorizationResult.Cancelled -> return OrderRefundResult.Cancelled
            is OwnerAuthorizationResult.Failed -> return OrderRefundResult.Failure
        }
        // The order is read before the refund so that the log summary describes it as it was
        // before the refund.
        val orderBeforeRefund = dao.getOrderById(orderId)
        return try {
            val result = dao.refundPaidOrder(
                orderId = orderId,
                reason = reason,
                note = cleanNote,
                now = refundedAt,
                requestedAmountFen = requestedAmountFen,
                refundType = refundType,
                refundItemsJson = refundItemsJson
            )
            val refunded = result as? OrderRefundResult.Refunded
            // A failed log write does not change the result of the refund.
            runCatching { operationLogger.record(
                OwnerOperationRecord(
                    operation = SensitiveOperation.REFUND_ORDER,
                    result = if (refunded != null) "SUCCESS" else "FAILURE",
                    targetType = "ORDER",
                    targetId = orderId.toString(),
                    targetSummary = buildRefundLogSummary(orderBeforeRefund, refunded),
                    amountFen = refunded?.refund?.refundAmountFen,
                    reason = reason.displayName,
                    noteSummary = cleanNote,
                    verifiedByPin = authorization.verifiedByPin,
                    failureCode = if (refunded != null) "" else result::class.simpleName.orEmpty(),
                    businessKey = if (refunded != null) {
                        "REFUND:$orderId:${refunded.refund.sequenceNo}"
                    } else {
                        "REFUND:$orderId:FAIL:$refundedAt"
                    }
                )
            ) }
            result
        } catch (e: Throwable) {
            // Coroutine cancellation is re-thrown so that it is not turned into a refund failure.
            if (e is CancellationException) throw e
            // Any other exception from the refund transaction is logged with a fixed failure code
            // and reported to the caller as Failure, not thrown.
            operationLogger.record(
                OwnerOperationRecord(
                    operation = SensitiveOperation.REFUND_ORDER,
                    result = "FAILURE",
                    targetType = "ORDER",
                    targetId = orderId.toString(),
                    targetSummary = "订单${orderNumberSnapshot(orderId)}",
                    reason = reason.displayName,
                    noteSummary = cleanNote,
                    verifiedByPin = authorization.verifiedByPin,
                    failureCode = "TRANSACTION_FAILED",
                    businessKey = "REFUND-FAIL:$orderId:$refundedAt"
                )
            )
            OrderRefundResult.Failure
        }
    }

    /**
     * Both checks count open orders that use the table or dish, for example before it is changed
     * or removed.
     */
    suspend fun hasOpenOrderForTable(tableId: Long): Boolean {
        return dao.countOpenOrdersForTable(tableId) > 0
    }

    suspend fun hasOpenOrderForDish(dishId: Long): Boolean {
        return dao.countOpenOrdersForDish(dishId) > 0
    }

    suspend fun parkOrder(orderId: Long) {
        writeGuard.requireWriteAccess()
        val now = Clock.System.now().toEpochMilliseconds()
        val updated = dao.parkOrder(orderId, now)
        // One updated row is required. Otherwise the order is missing or already settled, and the
        // call throws.
        check(updated == 1) { "这笔单子不存在，或者已经结账了，没法先存着。" }
    }

    suspend fun resumeOrder(orderId: Long) {
        writeGuard.requireWriteAccess()
        val now = Clock.System.now().toEpochMilliseconds()
        val updated = dao.resumeOrder(orderId, now)
        // Resuming also requires exactly one updated row, so a stale or already-resumed order
        // makes this throw.
        check(updated == 1) { "这笔存着的单子找不到，或者刚被改动过，取不回来了。" }
    }

    fun observeParkedOrders(): Flow<List<PosOrderEntity>> = dao.observeParkedOrders()

    /**
     * The day is taken from now in the system time zone. A custom now gives the range of the day
     * that contains it.
     */
    fun todayRange(now: Long = Clock.System.now().toEpochMilliseconds()): Pair<Long, Long> {
        val zone = TimeZone.currentSystemDefault()
        val localDate = Instant.fromEpochMilliseconds(now).toLocalDateTime(zone).date
        return dateRange(localDate, zone)
    }

    /**
     * Computes the same range as todayRange but has no default, so createQuickOrder passes the
     * creation time itself.
     */
    private fun dayRange(now: Long): Pair<Long, Long> {
        val zone = TimeZone.currentSystemDefault()
        val localDate = Instant.fromEpochMilliseconds(now).toLocalDateTime(zone).date
        return dateRange(localDate, zone)
    }

    /**
     * Start is midnight of the date and end is midnight of the next day, both in the zone. On a
     * day with a daylight-saving change, the range can span 23 or 25 hours instead of 24.
     */
    internal fun dateRange(date: LocalDate, zone: TimeZone = TimeZone.currentSystemDefault()): Pair<Long, Long> {
        val start = date.atStartOfDayIn(zone).toEpochMilliseconds()
        val end = date.plus(1, DateTimeUnit.DAY).atStartOfDayIn(zone).toEpochMilliseconds()
        return start to end
    }
}
