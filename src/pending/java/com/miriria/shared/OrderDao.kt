package com.miriria.shared

import androidx.room.Dao

@Dao
interface OrderDao {
    /**
     * Refunds all or part of a PAID or PARTIALLY_REFUNDED order, splitting the amount across its
     * payment channels. Refunds to BALANCE go back to the member wallet.
     */
    suspend fun refundPaidOrder(
        orderId: Long,
        reason: RefundReason,
        note: String,
        now: Long,
        amountFen: Long? = null,
        refundType: String = "FULL",
        operator: String? = null,
    ): OrderRefundResult {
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
            primaryPaymentMethod?.let {
                listOf(
                    PosOrderPaymentEntity(
                        orderId = order.id,
                        paymentMethod = it,
                        amountFen = order.finalAmountFen,
                        paidAt = order.paidAt ?: now,
                    ),
                )
            }.orEmpty()
        }
        // Snapshots are required only when the order has a member.
        val hasRequiredMemberSnapshot =
            order.memberId == null || (!order.memberNameSnapshot.isNullOrBlank() && !order.memberPhoneSnapshot.isNullOrBlank())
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
        val refundedSoFar = sumRefundedForOrder(orderId)
        val nextSequence = maxRefundSequenceForOrder(orderId) + 1
        // A null amount refunds the remainder. For example, a final amount of 5000 with 2000
        // already refunded gives 3000.
        val requestedAmount = amountFen ?: (order.finalAmountFen - refundedSoFar)
        if (requestedAmount <= 0) {
            return OrderRefundResult.ValidationError("退款金额必须大于 0。")
        }
        // With a final amount of 5000 and 4000 refunded, at most 1000 more is accepted.
        if (refundedSoFar + requestedAmount > order.finalAmountFen) {
            return OrderRefundResult.ValidationError(
                "累计退款不能超过订单实收金额（已退 ${formatCents(refundedSoFar)}，实收 ${formatCents(order.finalAmountFen)}）。",
            )
        }
        val allocations = allocateRefundByChannel(requestedAmount, paymentRows)
        val balanceRefundAmount = allocations.filter { it.paymentMethod == "BALANCE" }.sumOf { it.amountFen }
        // The plan is built before any insert, so a missing member or wallet returns without
        // writing anything.
        var balanceRefundPlan: BalanceRefundPlan? = null
        if (balanceRefundAmount > 0) {
            val memberId = order.memberId ?: return OrderRefundResult.InvalidOrderData
            val wallet = getMemberWallet(memberId) ?: return OrderRefundResult.InvalidOrderData
            val nextBalance = wallet.balanceFen + balanceRefundAmount
            // The first test catches a Long overflow that wraps the sum below the current balance.
            // The second caps any wallet at 100,000,000 fen.
            if (nextBalance < wallet.balanceFen || nextBalance > 100_000_000L) {
                return OrderRefundResult.InvalidOrderData
            }
            balanceRefundPlan = BalanceRefundPlan(
                memberId = memberId,
                wallet = wallet,
                nextBalance = nextBalance,
                refundAmount = balanceRefundAmount,
            )
        }

        val refund = OrderRefundEntity(
            orderId = order.id,
            orderNumberSnapshot = orderNumberSnapshot(order.id),
            memberId = order.memberId,
            memberNameSnapshot = order.memberNameSnapshot,
            memberPhoneSnapshot = order.memberPhoneSnapshot,
            originalAmountFen = requestedAmount,
            paymentMethod = if (allocations.size == 1) allocations[0].paymentMethod else "MIXED",
            refundType = refundType,
            operatorId = operator,
            sequenceNumber = nextSequence,
            reasonCategory = reason.name,
            reasonLabel = reason.displayName,
            reason = note,
            refundedAt = now,
            createdAt = now,
        )
        val refundId = insertRefund(refund)
        if (refundId <= 0) {
            // A non-positive id from the insert is reported as an existing refund, not as an
            // error.
            return OrderRefundResult.AlreadyRefunded
        }
        allocations.forEach { allocation ->
            insertRefundSplit(
                OrderRefundSplitEntity(
                    refundId = refundId,
                    paymentMethod = allocation.paymentMethod,
                    amountFen = allocation.amountFen,
                    refundedAt = now,
                ),
            )
        }
        balanceRefundPlan?.let { plan ->
            val transactionId = insertWalletTransaction(
                MemberWalletTransactionEntity(
                    memberId = plan.memberId,
                    type = "ORDER_REFUND",
                    amountFen = plan.refundAmount,
                    balanceBeforeFen = plan.wallet.balanceFen,
                    balanceAfterFen = plan.nextBalance,
                    referenceOrderId = order.id,
                    paymentMethod = "BALANCE",
                    remark = "订单${orderNumberSnapshot(order.id)}退款退回余额 ${formatCents(plan.refundAmount)}：${reason.displayName}",
                    idempotencyKey = "ORDER_REFUND:${order.id}:seq$nextSequence:${now}",
                    createdAt = now,
                ),
            )
            // A non-positive id is treated as this balance refund having been recorded before. The
            // idempotency key holds the order id, sequence and time.
            if (transactionId <= 0L) {
                throw IllegalStateException("该订单退款余额已经处理，不能重复操作。")
            }
            val updatedRows = updateMemberWalletBalance(
                memberId = plan.memberId,
                expectedBalanceFen = plan.wallet.balanceFen,
                newBalanceFen = plan.nextBalance,
                updatedAt = now,
            )
            // The update only matches while the balance still equals the value read earlier. On a
            // mismatch this throws, after the refund and split rows were already inserted.
            if (updatedRows != 1) {
                throw IllegalStateException("会员余额刚被改动过，退款没有登记成功，请重新操作。")
            }
        }
        // The order becomes REFUNDED only when the cumulative refunds reach the final amount,
        // otherwise PARTIALLY_REFUNDED.
        val newStatus = if (refundedSoFar + requestedAmount >= order.finalAmountFen) {
            "REFUNDED"
        } else {
            "PARTIALLY_REFUNDED"
        }
        if (markOrderStatus(orderId = orderId, status = newStatus, now = now) != 1) {
            throw IllegalStateException("订单状态刚被改动过，退款没有登记成功，请重新操作。")
        }
        return OrderRefundResult.Refunded(refund.copy(id = refundId))
    }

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

}
