/*
 * Turns stored payment data into display labels and builds active-order keys. Methods are stored
 * as PaymentMethod enum names, with MIXED marking several methods; blank or unknown names show as
 * unrecorded.
 */
package com.miriria.shared

const val MIXED_PAYMENT_MARKER = "MIXED"

fun prettyPaymentMethod(value: String?): String = when {
    value == MIXED_PAYMENT_MARKER -> "多种方式"
    value.isNullOrBlank() -> "未记录"
    else -> runCatching { PaymentMethod.valueOf(value).displayName }.getOrDefault("未记录")
}

fun paymentSplitLabel(splits: List<PaymentSplit>): String =
    splits.joinToString(" + ") { "${it.method.displayName} ${formatCents(it.amountFen)}" }

/**
 * 末行金额改写为「总额减前面各行之和」（不低于 0），其余各行保持不变。
 */
fun effectiveMixedSplits(splits: List<PaymentSplit>, totalFen: Long): List<PaymentSplit> {
    // With fewer than two splits there is no remainder row to adjust, so the list is returned
    // unchanged.
    if (splits.size < 2) return splits
    val lastIndex = splits.lastIndex
    val headSum = splits.filterIndexed { index, _ -> index != lastIndex }.sumOf { it.amountFen }
    // Example: a total of 1000 with head splits of 300 and 500 gives a last share of 200. If the
    // heads sum to 1200, the last share becomes 0, not -200.
    val lastFen = (totalFen - headSum).coerceAtLeast(0L)
    return splits.mapIndexed { index, split ->
        if (index == lastIndex) split.copy(amountFen = lastFen) else split
    }
}

/**
 * 解析形如「方式:分,方式:分」的支付明细并渲染成展示字符串。
 * 无有效项时回落到 [fallbackPaymentMethod]；单方式：方式名；多方式：“多种方式（…）”。
 */
fun paymentBreakdownLabel(breakdown: String?, fallbackPaymentMethod: String?): String {
    val parsed = breakdown
        ?.takeIf { it.isNotBlank() }
        ?.split(',')
        ?.mapNotNull { part ->
            val tokens = part.split(':')
            // A malformed entry, such as one with a missing colon, an unknown method or a
            // non-numeric fen, is dropped rather than failing the whole label.
            if (tokens.size != 2) return@mapNotNull null
            val method = runCatching { PaymentMethod.valueOf(tokens[0]) }.getOrNull() ?: return@mapNotNull null
            val fen = tokens[1].toLongOrNull() ?: return@mapNotNull null
            method to fen
        }.orEmpty()
    return when {
        parsed.isEmpty() -> prettyPaymentMethod(fallbackPaymentMethod)
        parsed.size == 1 -> parsed[0].first.displayName
        else -> "多种方式（" + parsed.joinToString(" + ") { "${it.first.displayName} ${formatCents(it.second)}" } + "）"
    }
}

/**
 * 用“业务类型 + 业务键”生成订单 key：桌台为 TABLE:桌台 id，快餐为 QUICK 或 QUICK:单号。
 */
fun activeOrderKey(
    serviceType: OrderServiceType,
    tableId: Long? = null,
    quickOrderNumber: String? = null,
): String = when (serviceType) {
    OrderServiceType.DINE_IN -> "TABLE:${requireNotNull(tableId) { "桌台模式必须先选择桌台。" }}"
    // A quick order without a number shares the single key QUICK.
    OrderServiceType.QUICK -> quickOrderNumber?.let { "QUICK:$it" } ?: "QUICK"
}
