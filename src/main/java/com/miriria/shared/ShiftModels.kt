/*
 * Builds a shift summary from precomputed totals: each payment method's takings are netted against
 * its refunds, and expected drawer cash and variance come from the opening float plus net cash.
 */
package com.miriria.shared

/**
 * 汇总班次：按支付方式计算净额（支付 - 退款），并算出应有现金与差额。
 */
fun computeShiftSummary(
    orderCount: Int,
    grossRevenueFen: Long,
    refundTotalFen: Long,
    paymentByMethod: Map<String, Long>,
    refundByMethod: Map<String, Long>,
    memberTopUpFen: Long,
    openingFloatFen: Long,
    closingFloatFen: Long?,
): ShiftSummary {
    val netRevenueFen = grossRevenueFen - refundTotalFen
    // 把 paymentByMethod 减去 refundByMethod（按同一 method 名字 key），未知 method 跳过
    val paymentByMethodNet: Map<PaymentMethod, Long> = buildMap {
        // Iterating the union of keys keeps methods that only had refunds, e.g. a refund of 500
        // with no payments yields -500.
        for (key in (paymentByMethod.keys + refundByMethod.keys)) {
            // Keys that match no PaymentMethod entry name are dropped.
            val method = PaymentMethod.entries.find { it.name == key } ?: continue
            val paidFen = paymentByMethod[key] ?: 0L
            val refundedFen = refundByMethod[key] ?: 0L
            put(method, paidFen - refundedFen)
        }
    }
    val cashNet = paymentByMethodNet[PaymentMethod.CASH] ?: 0L
    val expectedCash = openingFloatFen + cashNet
    // Example: float 10000, net cash 3000 and closing 12500 give variance -500; with no closing
    // count it stays null.
    val variance = if (closingFloatFen != null) closingFloatFen - expectedCash else null
    return ShiftSummary(
        orderCount = orderCount,
        grossRevenueFen = grossRevenueFen,
        refundTotalFen = refundTotalFen,
        netRevenueFen = netRevenueFen,
        byMethod = paymentByMethodNet,
        memberTopUpFen = memberTopUpFen,
        openingFloatFen = openingFloatFen,
        closingFloatFen = closingFloatFen,
        cashExpectedFen = expectedCash,
        floatDifferenceFen = variance,
    )
}
