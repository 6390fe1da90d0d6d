package com.miriria.shared

import androidx.room.Dao
import androidx.room.Transaction

@Dao
interface OrderDao {
    // Settles an open order: loads it and its items, applies member discounts,
    // coupon and points adjustments, and records payments and ledger entries.
    @Transaction
    suspend fun settle(
        activeKey: String,
        method: PaymentMethod,
        now: Long,
        entity: MemberEntity?,
        useMember: Boolean,
        walletEnabled: Boolean,
        input: CheckoutAdjustmentInput,
        couponId: Long?,
        requestedPoints: Long,
        splits: List<PaymentSplit> = emptyList(),
    ): CheckoutResult {
        val order = getOpenOrder(activeKey) ?: throw IllegalArgumentException("当前订单不存在或已完成结账。")
        val items = getOrderItems(order.id)
        require(items.isNotEmpty()) { "请至少加入一个商品后再结账。" }
        val subtotal = items.sumOf { it.unitPriceFen * it.quantity }
        val member = if (entity != null && useMember) entity else null
        // 1000 per mille is full price, so checkouts without a member get no discount.
        val discountPerMille = if (member == null) 1000 else order.memberDiscountPerMille
        val (memberDiscount, afterMemberDiscount) = memberDiscountAmounts(subtotal, discountPerMille)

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
            if (coupon.status == "ACTIVE" &&
                coupon.validFrom <= now &&
                coupon.validTo >= now &&
                (coupon.thresholdFen == 0L || afterMemberDiscount >= coupon.thresholdFen) &&
                eligible
            ) {
                couponDiscount = couponDiscountFen(coupon, afterMemberDiscount)
                // A coupon that yields no discount is not recorded as used.
                appliedCoupon = if (couponDiscount > 0L) coupon else null
            }
        }
        val afterCoupon = afterMemberDiscount - couponDiscount

        var pointsToRedeem = 0L
        if (requestedPoints > 0L && member != null && afterCoupon > 0L) {
            val available = getMemberPoints(member.id)?.points ?: 0L
            // Redemption is capped by the points held, by the amount still due and by the request.
            // For example, 500 available, 300 due and 1000 requested gives 300.
            pointsToRedeem = minOf(available, minOf(afterCoupon, requestedPoints))
        }
        val pointsFen = if (pointsToRedeem > 0L) pointsToAmountFen(pointsToRedeem) else 0L
        val beforeAdjustment = afterCoupon - pointsFen
        val adjustmentError = validateCheckoutAdjustment(input, beforeAdjustment)
        if (adjustmentError != null) throw IllegalArgumentException(adjustmentError)
        val amount = beforeAdjustment - input.amountFen

        // 拆分支付：splits 为空时表示单一支付方式，使用默认的 method
        val actualSplits = if (splits.isEmpty()) listOf(PaymentSplit(method, amount)) else splits
        require(actualSplits.isNotEmpty()) { "请选择至少一种支付方式。" }
        if (actualSplits.size > 1) {
            require(actualSplits.all { it.amountFen > 0L }) { "每种支付方式的金额必须大于 0。" }
        }
        val totalSplitAmount = actualSplits.sumOf { it.amountFen }
        // The splits must add up to the amount due exactly, to the fen.
        require(totalSplitAmount == amount) {
            "各支付方式金额之和（${formatCents(totalSplitAmount)}）必须等于应收金额 ${formatCents(amount)}。"
        }

        // Balance splits are charged to the member wallet before the order is marked paid
        for (split in actualSplits) {
            // Balance splits are debited before the order is marked paid. A later failure undoes
            // them through the transaction rollback.
            if (split.method != PaymentMethod.BALANCE) continue
            require(useMember && walletEnabled) { "会员储值未开启，请选择其他付款方式。" }
            requireNotNull(member) { "请先选择有效会员后再使用会员余额付款。" }
            val wallet = requireNotNull(getMemberWallet(member.id)) { "该会员钱包不存在，不能使用余额付款。" }
            require(wallet.balanceFen >= split.amountFen) {
                "会员余额不足，还差${formatCents(split.amountFen - wallet.balanceFen)}。"
            }
            val afterBalance = wallet.balanceFen - split.amountFen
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
            // A non-positive id is treated as this order's balance payment already being recorded.
            // Throwing inside this @Transaction rolls back every write made so far in settle.
            check(walletTransactionId > 0L) { "该订单余额支付已经处理，请勿重复结账。" }
            // Any row count other than 1 means the wallet balance moved after it was read, so the
            // whole checkout is rolled back rather than debiting from a stale balance.
            val changed = updateMemberWalletBalance(member.id, wallet.balanceFen, afterBalance, now)
            check(changed == 1) { "会员余额刚被改动过，这次结账没有生效，请重新结账。" }
        }

        // Several splits are stored under the single method name "MIXED". Each split's own method
        // is kept in its payment row.
        val methodName = if (actualSplits.size == 1) actualSplits[0].method.name else "MIXED"
        val status = markOrderPaid(
            order.id,
            activeKey,
            methodName,
            subtotal,
            memberDiscount,
            input.amountFen,
            checkoutAdjustmentReasonText(input),
            input.note.trim(),
            amount,
            couponDiscount,
            pointsFen,
            member?.id,
            member?.name,
            member?.phone,
            discountPerMille,
            now,
        )
        // Anything but exactly one updated row means the order was already settled or changed
        // under this key. The wallet debits above are rolled back with it.
        if (status != 1) throw IllegalStateException("订单状态已变化，请勿重复结账。")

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
            check(paymentId > 0L) { "收款记录保存失败，这次结账没有生效，请重新结账。" }
        }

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
            val pointsBalance = requireNotNull(getMemberPoints(member.id)) {
                "没找到这位会员的积分账户，这次结账没有生效，请重新结账。"
            }
            val afterRedeem = pointsBalance.points - pointsToRedeem
            val pointsChanged = updateMemberPoints(
                member.id,
                pointsBalance.points,
                afterRedeem,
                pointsBalance.totalEarned,
                pointsBalance.totalRedeemed + pointsToRedeem,
                now,
            )
            check(pointsChanged == 1) { "会员积分刚被改动过，这次结账没有生效，请重新结账。" }
            insertPointTransaction(
                MemberPointTransactionEntity(
                    0L,
                    member.id,
                    "POINT_REDEEM",
                    -pointsToRedeem,
                    pointsBalance.points,
                    afterRedeem,
                    order.id,
                    null,
                    "积分抵现",
                    "POINT_REDEEM:${order.id}",
                    now,
                ),
            )
        }

        if (member != null && amount > 0L) {
            // Points are earned on the final amount, after member discount, coupon, points and
            // manual adjustment.
            val earnAmount = amountFenToPoints(amount)
            if (earnAmount > 0L) {
                // The account is read again here, so earned points build on the balance left after
                // any redemption above.
                val pointsBalance = getMemberPoints(member.id)
                val beforeEarn = pointsBalance?.points ?: 0L
                val afterEarn = beforeEarn + earnAmount
                val totalEarned = (pointsBalance?.totalEarned ?: 0L) + earnAmount
                val totalRedeemed = pointsBalance?.totalRedeemed ?: 0L
                if (pointsBalance != null) {
                    val pointsChanged = updateMemberPoints(member.id, beforeEarn, afterEarn, totalEarned, totalRedeemed, now)
                    check(pointsChanged == 1) { "会员积分刚被改动过，积分没有送出去，请重新结账。" }
                } else {
                    // A member with no points account gets one created holding only the points
                    // earned now.
                    insertMemberPoints(MemberPointsEntity(0L, member.id, afterEarn, totalEarned, totalRedeemed, now, now))
                }
                insertPointTransaction(
                    MemberPointTransactionEntity(
                        0L,
                        member.id,
                        "EARN_ORDER",
                        earnAmount,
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

        return CheckoutResult(order.id, subtotal, memberDiscount, couponDiscount, pointsFen, input.amountFen, amount)
    }
}
