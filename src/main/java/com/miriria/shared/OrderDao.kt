/*
 * Keeps the data side of a point-of-sale order flow. Open orders are keyed by an active key and
 * built up dish by dish, then settled into paid orders with member discount, coupon, points and
 * wallet effects, and later refunded in full or in part. Each multi-step method is a Room
 * @Transaction, so an exception thrown after earlier writes rolls all of them back. Updates that
 * must hit exactly one row are checked by their returned count. The wallet and points updates
 * receive the value read earlier, so a count other than 1 is treated as a concurrent change.
 * Refunds are split across the payment rows that settle writes, and they copy the member snapshots
 * that settle stores on the order.
 */
package com.miriria.shared

import androidx.room.Dao
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

// Order, item, payment, refund, coupon and member-points/wallet access, plus observable order flows.
@Dao
interface OrderDao {
    /**
     * Refunds a paid or partially refunded order, either by the given amount or, when
     * requestedAmountFen is null, by everything not yet refunded. It validates the order facts and
     * splits the amount across the original payment channels. It writes the refund and one split
     * row per channel, credits any balance share back to the member wallet, and then moves the
     * order to REFUNDED or PARTIALLY_REFUNDED. Bad input comes back as a result value, while
     * conflicts found during the writes throw so the transaction rolls back.
     */
    @Transaction
    suspend fun refundPaidOrder(
        orderId: Long,
        reason: RefundReason,
        note: String,
        now: Long,
        requestedAmountFen: Long? = null,
        refundType: String = "FULL",
        refundItemsJson: String? = null,
    ): OrderRefundResult {
        // The status checks run in this order so that an already refunded order reports
        // AlreadyRefunded rather than OrderNotPaid.
        val order = getOrderById(orderId) ?: return OrderRefundResult.OrderNotFound
        if (order.status == "REFUNDED") {
            return OrderRefundResult.AlreadyRefunded
        }
        if (order.status != "PAID" && order.status != "PARTIALLY_REFUNDED") {
            return OrderRefundResult.OrderNotPaid
        }
        val primaryPaymentMethod = order.paymentMethod
        // Without stored payment rows, the whole final amount counts as paid by the order's payment method.
        val paymentRows = getOrderPayments(order.id).ifEmpty {
            // When there are no stored rows and no payment method either, the list stays empty and
            // the validity check below rejects the order.
            primaryPaymentMethod?.let {
                listOf(
                    PosOrderPaymentEntity(
                        orderId = order.id,
                        paymentMethod = it,
                        amountFen = order.finalAmountFen,
                        createdAt = order.paidAt ?: now,
                    ),
                )
            }.orEmpty()
        }
        // A member order must carry both name and phone snapshots because they are copied into the
        // refund row; an order without a member passes this check.
        val hasRequiredMemberSnapshot =
            order.memberId == null || (!order.memberNameSnapshot.isNullOrBlank() && !order.memberPhoneSnapshot.isNullOrBlank())
        // Guards the arithmetic below: the amounts must be positive, the final amount may not
        // exceed the subtotal, and there must be at least one payment row and at least one item.
        // For example, subtotal 8000 with final 9000 is rejected as InvalidOrderData.
        val hasValidOrderFacts =
            order.paidAt != null &&
                order.subtotalFen > 0 &&
                order.finalAmountFen > 0 &&
                order.discountFen >= 0 &&
                order.finalAmountFen <= order.subtotalFen &&
                paymentRows.isNotEmpty() &&
                countOrderItems(orderId) > 0 &&
                hasRequiredMemberSnapshot
        if (!hasValidOrderFacts) {
            return OrderRefundResult.InvalidOrderData
        }
        // Earlier partial refunds are summed so that a new refund can cover only what remains.
        val refundedSoFar = sumRefundedForOrder(orderId)
        // Each refund of the same order gets the next sequence number; a highest existing sequence
        // of 2 gives 3. The number is also part of the wallet business key.
        val nextSequence = maxRefundSequenceForOrder(orderId) + 1
        // With no requested amount, the default is the remainder: a final amount of 10000 with
        // 3000 already refunded requests 7000.
        val requestedAmount = requestedAmountFen ?: (order.finalAmountFen - refundedSoFar)
        if (requestedAmount <= 0) {
            return OrderRefundResult.ValidationError("退款金额必须大于 0。")
        }
        // Cumulative cap: with final 10000 and 3000 already refunded, a request of 8000 totals
        // 11000 and is rejected, while 7000 is allowed.
        if (refundedSoFar + requestedAmount > order.finalAmountFen) {
            return OrderRefundResult.ValidationError(
                "累计退款不能超过订单实收金额（已退 ${formatCents(refundedSoFar)}，实收 ${formatCents(order.finalAmountFen)}）。",
            )
        }
        // Only the BALANCE share of the allocation touches the member wallet; other channels
        // appear only in the split rows.
        val allocations = allocateRefundByChannel(requestedAmount, paymentRows)
        val balanceRefundAmount = allocations.filter { it.paymentMethod == "BALANCE" }.sumOf { it.amountFen }
        var balanceRefundPlan: BalanceRefundPlan? = null
        if (balanceRefundAmount > 0) {
            // A balance share needs both a member and an existing wallet; otherwise the order data
            // is treated as inconsistent.
            val memberId = order.memberId ?: return OrderRefundResult.InvalidOrderData
            val wallet = getMemberWallet(memberId) ?: return OrderRefundResult.InvalidOrderData
            val nextBalance = wallet.balanceFen + balanceRefundAmount
            // The first comparison catches Long overflow, where adding a positive amount would
            // wrap below the old balance. The second keeps the wallet within
            // MAX_WALLET_BALANCE_FEN.
            if (nextBalance < wallet.balanceFen || nextBalance > MAX_WALLET_BALANCE_FEN) {
                return OrderRefundResult.InvalidOrderData
            }
            // The plan is only computed here, and the wallet is written after the refund row
            // exists, so nothing has changed if any check above fails.
            balanceRefundPlan = BalanceRefundPlan(
                memberId = memberId,
                wallet = wallet,
                nextBalance = nextBalance,
                refundAmount = balanceRefundAmount,
            )
        }

        // The refund row snapshots member and reason details at refund time. A single channel
        // keeps its method name, and several channels are recorded as MIXED.
        val refund = OrderRefundEntity(
            orderId = order.id,
            orderNumberSnapshot = orderNumberSnapshot(order.id),
            memberIdSnapshot = order.memberId,
            memberNameSnapshot = order.memberNameSnapshot,
            memberPhoneSnapshot = order.memberPhoneSnapshot,
            refundAmountFen = requestedAmount,
            paymentMethod = if (allocations.size == 1) allocations[0].paymentMethod else "MIXED",
            refundType = refundType,
            refundItemsJson = refundItemsJson,
            sequenceNo = nextSequence,
            reasonCode = reason.name,
            reasonNameSnapshot = reason.displayName,
            note = note,
            refundedAt = now,
            createdAt = now,
        )
        val refundId = insertRefund(refund)
        // A non-positive id is read as no row inserted and reported as AlreadyRefunded; nothing
        // has been written at this point.
        if (refundId <= 0) {
            return OrderRefundResult.AlreadyRefunded
        }
        // Writes one split row per channel, each pointing at the new refund id.
        allocations.forEach { allocation ->
            insertRefundSplit(
                OrderRefundSplitEntity(
                    refundId = refundId,
                    paymentMethod = allocation.paymentMethod,
                    amountFen = allocation.amountFen,
                    createdAt = now,
                ),
            )
        }
        // The business key combines order id, sequence and time, so each refund of the same order
        // gets its own wallet entry.
        balanceRefundPlan?.let { plan ->
            val transactionId = insertWalletTransaction(
                MemberWalletTransactionEntity(
                    memberId = plan.memberId,
                    businessType = "ORDER_REFUND",
                    amountDeltaFen = plan.refundAmount,
                    balanceBeforeFen = plan.wallet.balanceFen,
                    balanceAfterFen = plan.nextBalance,
                    relatedOrderId = order.id,
                    externalPaymentMethod = "BALANCE",
                    note = "订单${orderNumberSnapshot(order.id)}退款退回余额 ${formatCents(plan.refundAmount)}：${reason.displayName}",
                    businessKey = "ORDER_REFUND:${order.id}:seq$nextSequence:${now}",
                    createdAt = now,
                ),
            )
            // From here on, failures throw instead of returning, because the refund and split rows
            // already exist and must be rolled back with the transaction.
            if (transactionId <= 0L) {
                throw IllegalStateException("该订单退款余额已经处理，不能重复操作。")
            }
            // The balance read earlier is passed as the expected old value, so a wallet changed
            // since then yields a count other than 1.
            val updatedRows = updateMemberWalletBalance(
                memberId = plan.memberId,
                before = plan.wallet.balanceFen,
                after = plan.nextBalance,
                now = now,
            )
            if (updatedRows != 1) {
                throw IllegalStateException("会员余额刚被改动过，退款没有登记成功，请重新操作。")
            }
        }
        // Reaching the final amount marks the order REFUNDED, for example 3000 earlier plus 7000
        // now on a 10000 order. Anything less leaves it PARTIALLY_REFUNDED so later refunds remain
        // possible.
        val newStatus = if (refundedSoFar + requestedAmount >= order.finalAmountFen) {
            "REFUNDED"
        } else {
            "PARTIALLY_REFUNDED"
        }
        if (markOrderStatus(orderId = orderId, status = newStatus, now = now) != 1) {
            throw IllegalStateException("订单状态刚被改动过，退款没有登记成功，请重新操作。")
        }
        // The returned entity carries the database id, which the constructed refund lacked.
        return OrderRefundResult.Refunded(refund.copy(id = refundId))
    }

    /**
     * Carries the wallet figures checked before any write into the write phase, so the wallet
     * transaction and the balance update use the same before and after values.
     */
    private data class BalanceRefundPlan(
        val memberId: Long,
        val wallet: MemberWalletEntity,
        val nextBalance: Long,
        val refundAmount: Long,
    )

    private data class AppliedMemberBalanceSettlement(
        val memberId: Long,
        val discountType: String,
        val valueFen: Long,
        val depositCostFen: Long,
        val previousBalanceFen: Long,
        val nextBalanceFen: Long,
        val giftBalanceConsumedFen: Long,
        val depositBalanceConsumedFen: Long,
        val desiredBalanceDebitFen: Long,
        val finalAmountFen: Long,
    )

    // Checks that the dish can be sold, finds or opens the open order, then adds the dish
    // as a new line or increments the existing line, and touches the order.
    @Transaction
    suspend fun addDish(activeKey: String, serviceType: OrderServiceType, tableId: Long?, tableName: String?, dish: DishEntity, categoryName: String, now: Long): PosOrderEntity {
        if (!dish.onSale) {
            throw IllegalArgumentException("该商品已下架，不能继续加入订单。")
        }
        if (dish.soldOut) {
            throw IllegalArgumentException("这道菜已经卖完了，加不进这一单。")
        }

        /**
         * Reuses the open order for this active key; a new one is created only when none exists.
         */
        var order = getOpenOrder(activeKey)
        if (order == null) {
            val newOrder = PosOrderEntity(
                serviceType = serviceType.name,
                tableId = tableId,
                tableNameSnapshot = tableName,
                activeKey = activeKey,
                createdAt = now,
                updatedAt = now
            )
            insertOpenOrder(newOrder)
            // The inserted order is read back by active key to obtain the stored row with its id.
            order = getOpenOrder(activeKey) ?: throw IllegalArgumentException("创建未结订单失败，请重试。")
        }

        // A dish already on the order is only incremented, so the first name and price
        // snapshots stay.
        val existing = getOrderItemForDish(order.id, dish.id)
        if (existing == null) {
            insertOrderItem(
                PosOrderItemEntity(
                    orderId = order.id,
                    dishId = dish.id,
                    dishNameSnapshot = dish.name,
                    categoryNameSnapshot = categoryName,
                    unitPriceFen = dish.priceCents,
                    quantity = 1,
                    createdAt = now,
                    updatedAt = now
                )
            )
        } else if (incrementItem(existing.id, now) != 1) {
            throw IllegalStateException("更新商品数量失败。")
        }

        /**
         * Every add refreshes the order timestamp. A count other than 1 aborts the whole add,
         * including any new order or line created above.
         */
        if (touchOpenOrder(order.id, now) != 1) {
            throw IllegalStateException("更新订单失败。")
        }

        return order
    }

    /**
     * 将明细数量减一，仅剩一份时删除该明细；找不到明细时不做任何操作。
     * 随后若订单已无明细则删除订单，否则刷新订单时间。
     */
    @Transaction
    suspend fun reduceItem(
        activeKey: String,
        orderId: Long,
        itemId: Long,
        now: Long,
    ) {
        // The active key must still point at the order the caller is editing; otherwise the call
        // fails rather than changing a different order.
        val order = getOpenOrder(activeKey) ?: throw IllegalArgumentException("当前订单不存在或已结账。")
        require(order.id == orderId) { "订单已切换，请重新操作。" }
        val items = getOrderItems(orderId)
        val existing = items.firstOrNull { it.id == itemId }
        // A missing item is ignored without error, so a repeated request does nothing.
        if (existing == null) return
        // A quantity of 1 or less deletes the line, scoped to this order id; larger quantities go
        // through decrementItem.
        val changed = if (existing.quantity <= 1) {
            deleteOrderItem(itemId, orderId)
        } else {
            decrementItem(itemId, now)
        }
        // Both branches return affected row counts, so the failure message is chosen by the same
        // quantity test.
        check(changed == 1) { if (existing.quantity <= 1) "退菜失败。" else "减少商品失败。" }
        // Removing the last line drops the open order itself, so no open order is left without
        // items.
        if (countOrderItems(orderId) == 0) {
            deleteEmptyOpenOrder(orderId, activeKey)
        } else {
            touchOpenOrder(orderId, now)
        }
    }

    /**
     * Removes a line whatever its quantity, after the same active-key check as reduceItem. It then
     * deletes the order if it became empty, or refreshes it otherwise.
     */
    @Transaction
    suspend fun removeItem(
        activeKey: String,
        orderId: Long,
        itemId: Long,
        now: Long,
    ) {
        val order = getOpenOrder(activeKey) ?: throw IllegalArgumentException("当前订单不存在或已结账。")
        require(order.id == orderId) { "订单已切换，请重新操作。" }
        deleteOrderItem(itemId, orderId)
        if (countOrderItems(orderId) == 0) {
            deleteEmptyOpenOrder(orderId, activeKey)
        } else {
            touchOpenOrder(orderId, now)
        }
    }

    // Puts a removed item back into the open order. If no open order exists, a new one is
    // created and its remark and member are restored from the context.
    @Transaction
    suspend fun restoreRemovedItem(
        activeKey: String,
        serviceType: OrderServiceType,
        tableId: Long?,
        tableNameSnapshot: String?,
        quickOrderNumber: String?,
        item: PosOrderItemEntity,
        now: Long,
        restore: OrderRestoreContext,
    ): PosOrderEntity {
        // createdNewOrder decides later whether remark and member must be restored; an order that
        // still exists keeps its own.
        val openOrder = getOpenOrder(activeKey)
        val createdNewOrder = openOrder == null
        val order = if (openOrder != null) {
            openOrder
        } else {
            insertOpenOrder(
                PosOrderEntity(
                    activeKey = activeKey,
                    serviceType = serviceType.name,
                    tableId = tableId,
                    tableNameSnapshot = tableNameSnapshot,
                    quickOrderNumber = quickOrderNumber,
                    createdAt = now,
                    updatedAt = now,
                ),
            )
            requireNotNull(getOpenOrder(activeKey)) { "恢复订单失败，请重新点菜。" }
        }
        // Lines without a dish id are always inserted as new lines, since they cannot be matched
        // by dish.
        val restored = if (item.dishId == null) {
            // The copy clears the id so that a new row is inserted and moves it to the current
            // order. The insert id is mapped to 1 so it passes the same check below.
            insertOrderItem(
                item.copy(
                    id = 0L,
                    orderId = order.id,
                    createdAt = now,
                ),
            ).let { 1 }
        } else {
            val existing = getOrderItemForDish(order.id, item.dishId)
            if (existing == null) {
                insertOrderItem(
                    item.copy(
                        id = 0L,
                        orderId = order.id,
                        createdAt = now,
                    ),
                ).let { 1 }
            } else {
                // A dish already on the order receives the restored quantity as a delta on its
                // existing line instead of a second line.
                addItemQuantity(existing.id, item.quantity, now)
            }
        }
        check(restored == 1) { "恢复商品数量失败。" }
        // Remark and member are set only on a freshly created order, and a blank remark is
        // skipped.
        if (createdNewOrder) {
            if (restore.remark.isNotBlank()) check(updateRemark(order.id, restore.remark, now) == 1) { "恢复订单备注失败。" }
            restore.member?.let { member ->
                check(
                    updateOrderMember(
                        orderId = order.id,
                        activeKey = activeKey,
                        memberId = member.id,
                        memberName = member.name,
                        memberPhone = member.phone,
                        discountPerMille = restore.memberDiscountPerMille,
                        now = now,
                    ) == 1,
                ) { "恢复订单会员失败。" }
            }
        }
        check(touchOpenOrder(order.id, now) == 1) { "更新订单失败。" }
        return order
    }

    // Settles an open order: loads it and its items, applies member discounts,
    // coupon and points adjustments, and records payments and ledger entries.
    @Transaction
    suspend fun settle(
        activeKey: String,
        paymentMethod: PaymentMethod,
        now: Long,
        activeMember: MemberEntity?,
        memberEnabled: Boolean,
        storedValueEnabled: Boolean,
        checkoutAdjustment: CheckoutAdjustmentInput,
        couponId: Long?,
        redeemPoints: Long,
        splits: List<PaymentSplit>? = emptyList(),
    ): CheckoutResult {
        val order = getOpenOrder(activeKey) ?: throw IllegalArgumentException("当前订单不存在或已完成结账。")
        val items = getOrderItems(order.id)
        require(items.isNotEmpty()) { "请至少加入一个商品后再结账。" }
        // The subtotal is recomputed from the current items; for example, lines of 1500 × 2 and
        // 800 × 1 give 3800.
        val subtotal = items.sumOf { it.unitPriceFen * it.quantity }
        // The member counts only when membership is enabled; otherwise discount, coupon, points
        // and wallet payment all proceed without a member.
        val member = if (activeMember != null && memberEnabled) activeMember else null
        // Without a member the rate is 1000 instead of the order's stored memberDiscountPerMille.
        val discountPerMille = if (member == null) 1000 else order.memberDiscountPerMille
        val (memberDiscount, afterMemberDiscount) = memberDiscountAmounts(subtotal, discountPerMille)

        // A coupon is considered only together with a member. A failed condition leaves the
        // discount at 0 rather than failing the checkout.
        val coupon = if (couponId == null) null else getCouponById(couponId)
        var couponDiscount = 0L
        var appliedCoupon: CouponEntity? = null
        if (coupon != null && member != null) {
            // SPECIFIC_MEMBER coupons list member ids separated by commas
            val eligible = if (coupon.scope == "ALL_MEMBERS") {
                true
            } else if (coupon.scope == "SPECIFIC_MEMBER") {
                ",${coupon.memberIds},".contains(",${member.id},")
            } else {
                false
            }
            // A thresholdFen of 0 means no minimum; otherwise the amount after the member discount
            // must reach it, so a threshold of 5000 rejects 4999.
            if (coupon.status == "ACTIVE" &&
                coupon.validFrom <= now &&
                coupon.validTo >= now &&
                (coupon.thresholdFen == 0L || afterMemberDiscount >= coupon.thresholdFen) &&
                eligible
            ) {
                couponDiscount = couponDiscountFen(coupon, afterMemberDiscount)
                // A coupon whose computed discount is 0 is not treated as applied, so no
                // redemption or usage count is written for it.
                appliedCoupon = if (couponDiscount > 0L) coupon else null
            }
        }
        val afterCoupon = afterMemberDiscount - couponDiscount

        var pointsToRedeem = 0L
        // Points are redeemed only for a member with something left to pay.
        if (redeemPoints > 0L && member != null && afterCoupon > 0L) {
            val available = getMemberPoints(member.id)?.points ?: 0L
            // The smallest of balance, request and afterCoupon wins; for example, 500 available,
            // 800 requested and afterCoupon 300 give 300.
            pointsToRedeem = minOf(available, minOf(afterCoupon, redeemPoints))
        }
        val pointsFen = if (pointsToRedeem > 0L) pointsToAmountFen(pointsToRedeem) else 0L
        val beforeAdjustment = afterCoupon - pointsFen
        // The manual adjustment is checked against the amount left after points, and any error
        // text becomes the exception message.
        val adjustmentError = validateCheckoutAdjustment(checkoutAdjustment, beforeAdjustment)
        if (adjustmentError != null) throw IllegalArgumentException(adjustmentError)
        val amount = beforeAdjustment - checkoutAdjustment.amountFen

        // 拆分支付：splits 为空时表示单一支付方式，使用默认的 method
        val actualSplits = if (splits.isNullOrEmpty()) listOf(PaymentSplit(paymentMethod, amount)) else splits
        // When splits are given, that list is used as it is; the sum check below ties it to the
        // computed amount.
        require(actualSplits.isNotEmpty()) { "请选择至少一种支付方式。" }
        // The positive-amount rule applies only when there are several splits; a single split is
        // held only to the sum check.
        if (actualSplits.size > 1) {
            require(actualSplits.all { it.amountFen > 0L }) { "每种支付方式的金额必须大于 0。" }
        }
        val totalSplitAmount = actualSplits.sumOf { it.amountFen }
        // For example, an amount of 5000 with CASH 2000 and BALANCE 3000 passes, while 2000 and
        // 2500 fail.
        require(totalSplitAmount == amount) {
            "各支付方式金额之和（${formatCents(totalSplitAmount)}）必须等于应收金额 ${formatCents(amount)}。"
        }

        // Balance splits are charged to the member wallet before the order is marked paid
        for (split in actualSplits) {
            // Each balance split needs membership and stored value enabled, a member, and a wallet
            // holding at least the split amount.
            if (split.method != PaymentMethod.BALANCE) continue
            require(memberEnabled && storedValueEnabled) { "会员储值未开启，请选择其他付款方式。" }
            requireNotNull(member) { "请先选择有效会员后再使用会员余额付款。" }
            val wallet = requireNotNull(getMemberWallet(member.id)) { "该会员钱包不存在，不能使用余额付款。" }
            require(wallet.balanceFen >= split.amountFen) {
                "会员余额不足，还差${formatCents(split.amountFen - wallet.balanceFen)}。"
            }
            val afterBalance = wallet.balanceFen - split.amountFen
            // The business key is fixed per order, so a repeated balance payment for the same
            // order shows up as a non-positive id.
            val walletTransactionId = insertWalletTransaction(
                MemberWalletTransactionEntity(
                    0L,
                    member.id,
                    "ORDER_PAYMENT",
                    -split.amountFen,
                    wallet.balanceFen,
                    afterBalance,
                    order.id,
                    null,
                    "BALANCE",
                    "订单${orderNumberSnapshot(order.id)}余额支付",
                    "ORDER_PAYMENT:${order.id}",
                    now,
                ),
            )
            check(walletTransactionId > 0L) { "该订单余额支付已经处理，请勿重复结账。" }
            // The balance read above is the expected old value, so a wallet changed in between
            // fails the checkout and rolls back.
            val changed = updateMemberWalletBalance(member.id, wallet.balanceFen, afterBalance, now)
            check(changed == 1) { "会员余额刚被改动过，这次结账没有生效，请重新结账。" }
        }

        // Same rule as the refund side: a single split keeps its method name, and several splits
        // become MIXED.
        val methodName = if (actualSplits.size == 1) actualSplits[0].method.name else "MIXED"
        // The order is marked paid after the wallet debits and together with the active key. A
        // count other than 1 means it is no longer the same open order, and everything above rolls
        // back.
        val updatedRows = markOrderPaid(
            order.id,
            activeKey,
            methodName,
            subtotal,
            memberDiscount,
            checkoutAdjustment.amountFen,
            checkoutAdjustmentReasonText(checkoutAdjustment),
            checkoutAdjustment.note.trim(),
            amount,
            couponDiscount,
            pointsFen,
            member?.id,
            member?.name,
            member?.phone,
            discountPerMille,
            now,
        )
        if (updatedRows != 1) throw IllegalStateException("订单状态已变化，请勿重复结账。")

        // 写入拆分支付记录
        actualSplits.forEach { split ->
            val paymentId = insertOrderPayment(
                PosOrderPaymentEntity(
                    0L,
                    order.id,
                    split.method.name,
                    split.amountFen,
                    now,
                ),
            )
            // These payment rows are the channels that refundPaidOrder later splits refunds
            // across.
            check(paymentId > 0L) { "收款记录保存失败，这次结账没有生效，请重新结账。" }
        }

        // Written only for a coupon that produced a discount. requireNotNull holds because a
        // coupon is only applied when there is a member.
        if (appliedCoupon != null) {
            val redemption = CouponRedemptionEntity(
                0L,
                appliedCoupon.id,
                order.id,
                requireNotNull(member).id,
                couponDiscount,
                now,
                "COUPON_REDEEM:${order.id}:${appliedCoupon.id}",
            )
            val redemptionId = insertCouponRedemption(redemption)
            check(redemptionId > 0L) { "这张优惠券的使用记录没保存上，这次结账没有生效，请重新结账。" }
            val couponChanged = incrementCouponUsedCount(appliedCoupon.id, now)
            check(couponChanged == 1) { "这张优惠券已经不能用了，这次结账没有生效，请换一张或重新结账。" }
        }

        if (pointsToRedeem > 0L && member != null) {
            // The points account is read again here rather than reusing the earlier available
            // value, and its current points are passed as the expected old value.
            val pointsAccount = requireNotNull(getMemberPoints(member.id)) {
                "没找到这位会员的积分账户，这次结账没有生效，请重新结账。"
            }
            val afterRedeem = pointsAccount.points - pointsToRedeem
            val pointsChanged = updateMemberPoints(
                member.id,
                pointsAccount.points,
                afterRedeem,
                pointsAccount.totalEarned,
                pointsAccount.totalRedeemed + pointsToRedeem,
                now,
            )
            check(pointsChanged == 1) { "会员积分刚被改动过，这次结账没有生效，请重新结账。" }
            // The ledger entry records the same before and after figures used in the update above.
            insertPointTransaction(
                MemberPointTransactionEntity(
                    0L,
                    member.id,
                    "POINT_REDEEM",
                    -pointsToRedeem,
                    pointsAccount.points,
                    afterRedeem,
                    order.id,
                    null,
                    "积分抵现",
                    "POINT_REDEEM:${order.id}",
                    now,
                ),
            )
        }

        // Points are earned on the amount actually charged, after all discounts, redemption and
        // adjustment, so a total of 0 earns nothing.
        if (member != null && amount > 0L) {
            val earnedPoints = amountFenToPoints(amount)
            if (earnedPoints > 0L) {
                // This read comes after any redemption above, so earning starts from the reduced
                // balance.
                val pointsAccount = getMemberPoints(member.id)
                val beforeEarn = pointsAccount?.points ?: 0L
                val afterEarn = beforeEarn + earnedPoints
                val totalEarned = (pointsAccount?.totalEarned ?: 0L) + earnedPoints
                val totalRedeemed = pointsAccount?.totalRedeemed ?: 0L
                // A member without a points account gets one created, holding just the earned
                // points.
                if (pointsAccount != null) {
                    val pointsChanged = updateMemberPoints(member.id, beforeEarn, afterEarn, totalEarned, totalRedeemed, now)
                    check(pointsChanged == 1) { "会员积分刚被改动过，积分没有送出去，请重新结账。" }
                } else {
                    insertMemberPoints(MemberPointsEntity(0L, member.id, afterEarn, totalEarned, totalRedeemed, now, now))
                }
                insertPointTransaction(
                    MemberPointTransactionEntity(
                        0L,
                        member.id,
                        "EARN_ORDER",
                        earnedPoints,
                        beforeEarn,
                        afterEarn,
                        order.id,
                        null,
                        "消费获赠积分",
                        "POINT_EARN:${order.id}",
                        now,
                    ),
                )
            }
        }

        // Returns the same figures that were written to the paid order, so callers can show the
        // breakdown.
        return CheckoutResult(order.id, subtotal, memberDiscount, couponDiscount, pointsFen, checkoutAdjustment.amountFen, amount)
    }

    fun observeOpenOrders(): Flow<List<PosOrderEntity>>

    fun observeOpenQuickOrders(): Flow<List<PosOrderEntity>>

    fun observeParkedOrders(): Flow<List<PosOrderEntity>>

    fun observeOrderItems(orderId: Long): Flow<List<PosOrderItemEntity>>

    /**
     * Callers use a null result either to create an order or to fail, depending on the operation.
     */
    suspend fun getOpenOrder(activeKey: String): PosOrderEntity?

    suspend fun getOpenQuickOrder(number: String): PosOrderEntity?

    suspend fun getOrderById(orderId: Long): PosOrderEntity?

    suspend fun insertOpenOrder(order: PosOrderEntity): Long

    /**
     * Returns the affected row count, which every transactional caller here except reduceItem and
     * removeItem requires to be 1.
     */
    suspend fun touchOpenOrder(orderId: Long, now: Long): Int

    suspend fun insertOrderItem(item: PosOrderItemEntity): Long

    /**
     * delta is the quantity added in one step; restoreRemovedItem uses it to merge a restored
     * line.
     */
    suspend fun addItemQuantity(itemId: Long, delta: Int, now: Long): Int

    suspend fun incrementItem(itemId: Long, now: Long): Int

    suspend fun decrementItem(itemId: Long, now: Long): Int

    suspend fun getOrderItems(orderId: Long): List<PosOrderItemEntity>

    suspend fun getOrderItemForDish(orderId: Long, dishId: Long): PosOrderItemEntity?

    suspend fun countOrderItems(orderId: Long): Int

    suspend fun deleteOrderItem(itemId: Long, orderId: Long): Int

    /**
     * Takes both id and active key; called once an order has no items left.
     */
    suspend fun deleteEmptyOpenOrder(orderId: Long, activeKey: String): Int

    suspend fun updateRemark(orderId: Long, remark: String, now: Long): Int

    suspend fun parkOrder(orderId: Long, now: Long): Int

    suspend fun resumeOrder(orderId: Long, now: Long): Int

    suspend fun countRefundsForOrder(orderId: Long): Int

    /**
     * Its result plus 1 becomes the sequence number of the next refund.
     */
    suspend fun maxRefundSequenceForOrder(orderId: Long): Int

    suspend fun countCompletedOrders(): Long

    suspend fun getRefundForOrder(orderId: Long): OrderRefundEntity?

    fun observeRefundItemsJson(orderId: Long): Flow<List<String>>

    /**
     * refundPaidOrder reads a non-positive result as no refund written.
     */
    suspend fun insertRefund(refund: OrderRefundEntity): Long

    suspend fun insertRefundSplit(split: OrderRefundSplitEntity): Long

    /**
     * The total of earlier refunds, used both for the default amount and for the cumulative cap.
     */
    suspend fun sumRefundedForOrder(orderId: Long): Long

    /**
     * An empty list makes refundPaidOrder fall back to the order's own payment method.
     */
    suspend fun getOrderPayments(orderId: Long): List<PosOrderPaymentEntity>

    suspend fun insertOrderPayment(payment: PosOrderPaymentEntity): Long

    suspend fun countOpenOrdersForDish(dishId: Long): Int

    suspend fun countOpenOrdersForTable(tableId: Long): Int

    suspend fun countQuickOrdersInRange(startAt: Long, endAt: Long): Int

    suspend fun getCouponById(id: Long): CouponEntity?

    suspend fun getDishSalesRanking(startAt: Long, endAt: Long): List<DishSalesRankingEntry>

    suspend fun getMemberPoints(memberId: Long): MemberPointsEntity?

    suspend fun getMemberWallet(memberId: Long): MemberWalletEntity?

    suspend fun getPaidOrders(startAt: Long, endAt: Long): List<PaidOrderSummary>

    /**
     * settle requires a count of 1; any other count is treated as the coupon no longer being
     * usable.
     */
    suspend fun incrementCouponUsedCount(id: Long, now: Long): Int

    suspend fun insertCouponRedemption(redemption: CouponRedemptionEntity): Long

    suspend fun insertMemberPoints(points: MemberPointsEntity): Long

    suspend fun insertPointTransaction(transaction: MemberPointTransactionEntity): Long

    /**
     * Both callers treat a non-positive result as an entry with the same business key already
     * processed.
     */
    suspend fun insertWalletTransaction(transaction: MemberWalletTransactionEntity): Long

    /**
     * Receives every amount that settle computed; settle treats a count other than 1 as the order
     * state having changed.
     */
    suspend fun markOrderPaid(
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
        paidAt: Long
    ): Int

    /**
     * refundPaidOrder requires a count of 1 and otherwise throws, which rolls back the refund.
     */
    suspend fun markOrderStatus(orderId: Long, status: String, now: Long): Int

    fun observeDishSalesRanking(startAt: Long, endAt: Long): Flow<List<DishSalesRankingEntry>>

    fun observeLedger(startAt: Long, endAt: Long): Flow<LedgerSummary>

    fun observeOpenOrderTotals(): Flow<List<OpenOrderTotal>>

    fun observeOpenQuickOrderSummaries(): Flow<List<OpenQuickOrderSummary>>

    fun observePaidOrder(orderId: Long): Flow<PaidOrderSummary?>

    fun observePaidOrders(startAt: Long, endAt: Long): Flow<List<PaidOrderSummary>>

    /**
     * beforePoints is the value the caller read, and settle treats a count other than 1 as a
     * concurrent change.
     */
    suspend fun updateMemberPoints(
        memberId: Long,
        beforePoints: Long,
        afterPoints: Long,
        totalEarned: Long,
        totalRedeemed: Long,
        now: Long
    ): Int

    /**
     * maximum defaults to the same cap that refundPaidOrder checks before crediting a balance.
     */
    suspend fun updateMemberWalletBalance(memberId: Long, before: Long, after: Long, now: Long, maximum: Long = MAX_WALLET_BALANCE_FEN): Int

    /**
     * Also keyed by active key; restoreRemovedItem uses it to reattach a member together with its
     * discount rate.
     */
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
