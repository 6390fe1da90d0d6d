/*
 * Builds single-line summaries for checkout adjustments and refunds, joining fields with " · ".
 * Both the order and the refund may be null, and each field then falls back to a placeholder, so a
 * summary string is always returned.
 */
package com.miriria.shared

internal fun buildCheckoutAdjustmentLogSummary(
    order: PosOrderEntity?,
    result: CheckoutResult,
    paymentLabel: String,
): String {
    // The table name falls back to the quick-order number, then to a fixed quick-order label.
    val tableName = order?.tableNameSnapshot ?: order?.quickOrderNumber ?: "快速单"
    val member = if (order?.memberNameSnapshot != null) {
        "${order.memberNameSnapshot} ${order.memberPhoneSnapshot.orEmpty()}"
    } else {
        "无会员"
    }
    // The check is inclusive, so an adjustment exactly equal to LARGE_CHECKOUT_ADJUSTMENT_FEN
    // counts as large.
    val adjustment = if (result.checkoutAdjustmentFen >= LARGE_CHECKOUT_ADJUSTMENT_FEN) "大额优惠" else "普通优惠"
    return "订单${orderNumberSnapshot(result.orderId)} · $tableName · 原价${formatCents(result.originalAmountFen)} · 会员优惠${formatCents(result.discountFen)} · 少收${formatCents(result.checkoutAdjustmentFen)} · 实收${formatCents(result.finalAmountFen)} · $paymentLabel · $member · $adjustment"
}

internal fun buildRefundLogSummary(
    order: PosOrderEntity?,
    refunded: OrderRefundResult.Refunded?,
): String {
    val refund = refunded?.refund
    // With no refund and no order, id 0 is passed to orderNumberSnapshot.
    val orderNumber = refund?.orderNumberSnapshot ?: "订单${orderNumberSnapshot(order?.id ?: 0L)}"
    val tableName = order?.tableNameSnapshot ?: order?.quickOrderNumber ?: "快速单"
    // Fall back to the refund's payment method when the order has none recorded
    val originalMethod = prettyPaymentMethod(order?.paymentMethod).takeIf { it != "未记录" }
        ?: refund?.paymentMethod?.let(::prettyPaymentMethod)
        ?: ""
    // A missing refund or a null refund type is logged as a full-order refund.
    val refundType = when (refund?.refundType) {
        null, "FULL" -> "整单退款"
        "PARTIAL_AMOUNT" -> "退部分金额"
        "PARTIAL_ITEM" -> "退部分菜品"
        else -> "退款"
    }
    val original = order?.let { "原订单金额${formatCents(it.finalAmountFen)}" } ?: "原订单金额未记录"
    // The refund's member snapshot wins. If the refund has no member name, the order's member is
    // used, and with neither the summary shows no member.
    val member = refund?.let {
        if (it.memberNameSnapshot != null) "会员${it.memberNameSnapshot} ${it.memberPhoneSnapshot.orEmpty()}" else null
    } ?: order?.let {
        if (it.memberNameSnapshot != null) "会员${it.memberNameSnapshot} ${it.memberPhoneSnapshot.orEmpty()}" else "无会员"
    } ?: "无会员"
    // BALANCE states the full refund amount as returned to the balance. MIXED only notes that the
    // balance share goes back, without an amount.
    val balanceRefundNote = when {
        refund != null && refund.paymentMethod == "BALANCE" -> "退回会员余额${formatCents(refund.refundAmountFen)}"
        refund?.paymentMethod == "MIXED" -> "分开付的钱，其中会员余额那部分退回会员账户"
        else -> "非余额退款"
    }
    val refundAmountSegment = refund?.let { "本次退款${formatCents(it.refundAmountFen)}" }.orEmpty()
    // The refund-amount segment and its separator are appended only when a refund exists, so the
    // string never ends in a dangling " · ".
    return "$orderNumber · $tableName · $refundType · $original · 原付款$originalMethod · $member · $balanceRefundNote${if (refundAmountSegment.isNotEmpty()) " · $refundAmountSegment" else ""}"
}
