/*
 * Pure helpers for the refund flow. They split a refund over the original payment channels,
 * validate the reason and note, format the order number, and choose a layout from the width. They
 * also turn refunded item lines into a JSON array string and back, and map a refund result onto
 * form state. encodeRefundItemsJson and escapeJsonString write the text that decodeRefundItemsJson
 * and unescapeJsonString read back. Nothing here holds state between calls.
 */
package com.miriria.shared

/**
 * Each channel gets refundFen times its share of the total paid, rounded down by integer division,
 * and the last channel takes what is left. For example, refunding 100 over payments of 30 and 40
 * gives 42 and 57, and the last becomes 58. A negative refund or a zero total throws
 * IllegalArgumentException from require.
 */
fun allocateRefundByChannel(
    refundFen: Long,
    payments: List<PosOrderPaymentEntity>,
): List<ChannelAllocation> {
    require(refundFen >= 0) { "退款金额不能为负。" }
    val original = payments.sumOf { it.amountFen }
    require(original > 0) { "原订单支付金额为 0，无法分摊退款。" }
    val raw = payments.map { pay -> ChannelAllocation(pay.paymentMethod, refundFen * pay.amountFen / original) }
    val allocated = raw.sumOf { it.amountFen }
    val remainder = refundFen - allocated
    if (remainder == 0L || raw.isEmpty()) return raw
    // The rounding remainder is added to the last channel
    return raw.dropLast(1) + ChannelAllocation(
        paymentMethod = raw.last().paymentMethod,
        amountFen = raw.last().amountFen + remainder,
    )
}

/**
 * Returns an error message or null when the input is valid; the length check runs first, and a
 * whitespace-only note counts as empty for OTHER.
 */
fun validateRefundInput(reason: RefundReason, note: String): String? = when {
    note.length > 200 -> "退款备注不能超过200字。"
    reason == RefundReason.OTHER && note.trim().isEmpty() -> "选择其他原因时，请填写退款备注。"
    else -> null
}

/**
 * Pads to six digits, e.g. 42 becomes "#000042"; longer ids are kept whole.
 */
fun orderNumberSnapshot(orderId: Long): String = "#${orderId.toString().padStart(6, '0')}"

/**
 * The wider breakpoint is tested first, so a width at or above it yields DESKTOP rather than
 * TABLET.
 */
fun refundLayoutMode(widthDp: Float): RefundLayoutMode = when {
    widthDp >= TABLET_LAYOUT_BREAKPOINT_DP -> RefundLayoutMode.DESKTOP
    widthDp >= PHONE_LAYOUT_BREAKPOINT_DP -> RefundLayoutMode.TABLET
    else -> RefundLayoutMode.PHONE
}

/**
 * Writes e.g. [{"itemId":1,"name":"Tea","priceFen":500,"qty":2}]; an empty list gives "[]".
 */
fun encodeRefundItemsJson(lines: List<RefundedItemLine>): String = buildString {
    append("[")
    lines.forEachIndexed { index, line ->
        if (index > 0) append(",")
        append("{\"itemId\":").append(line.itemId)
            .append(",\"name\":").append(escapeJsonString(line.dishName))
            .append(",\"priceFen\":").append(line.unitPriceFen)
            .append(",\"qty\":").append(line.quantity)
            .append("}")
    }
    append("]")
}

// Minimal parser for the flat object list written by encodeRefundItemsJson
fun decodeRefundItemsJson(json: String?): List<RefundedItemLine> {
    // Null, blank or bracketless input yields an empty list; each {...} after that becomes a line,
    // with missing or unparseable fields left at 0 or "".
    if (json.isNullOrBlank()) return emptyList()
    val result = mutableListOf<RefundedItemLine>()
    var i = json.indexOf('[', 0)
    if (i < 0) return emptyList()
    while (true) {
        val start = json.indexOf("{", i)
        if (start < 0) break
        val end = json.indexOf("}", start)
        if (end < 0) break
        val body = json.substring(start + 1, end)
        var itemId = 0L
        var name = ""
        var priceFen = 0L
        var qty = 0
        body.split(",").forEach { part ->
            val kv = part.split(":", limit = 2)
            // Splitting on the first colon only keeps any colons inside the value.
            if (kv.size != 2) return@forEach
            val key = kv[0].trim().replace("\"", "")
            val value = kv[1].trim()
            when (key) {
                "itemId" -> itemId = value.toLongOrNull() ?: 0L
                "name" -> name = unescapeJsonString(value)
                "priceFen" -> priceFen = value.toLongOrNull() ?: 0L
                "qty" -> qty = value.toIntOrNull() ?: 0
            }
        }
        result += RefundedItemLine(itemId, name, priceFen, qty)
        i = end + 1
    }
    return result
}

/**
 * Wraps the value in quotes and escapes backslash, quote, newline, carriage return and tab; all
 * other characters are copied as they are.
 */
private fun escapeJsonString(value: String): String = buildString {
    append("\"")
    value.forEach { ch ->
        when (ch) {
            '\\' -> append("\\\\")
            '"' -> append("\\\"")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '\t' -> append("\\t")
            else -> append(ch)
        }
    }
    append("\"")
}

/**
 * Drops the outer quotes only when both ends have one, then turns the escape sequences written by
 * escapeJsonString back into characters.
 */
private fun unescapeJsonString(value: String): String {
    val trimmed = value.trim()
    val unwrapped = if (trimmed.startsWith("\"") && trimmed.endsWith("\"") && trimmed.length >= 2) {
        trimmed.substring(1, trimmed.length - 1)
    } else {
        trimmed
    }
    return unwrapped
        .replace("\\\"", "\"")
        .replace("\\\\", "\\")
        .replace("\\n", "\n")
        .replace("\\r", "\r")
        .replace("\\t", "\t")
}

/**
 * Every branch clears isSaving; Refunded and Cancelled clear the error, ValidationError shows its
 * own message, and the other results get fixed Chinese messages.
 */
fun refundFormAfterResult(state: RefundFormState, result: OrderRefundResult): RefundFormState = when (result) {
    is OrderRefundResult.Refunded -> state.copy(isSaving = false, errorMessage = null)
    is OrderRefundResult.ValidationError -> state.copy(isSaving = false, errorMessage = result.message)
    OrderRefundResult.Cancelled -> state.copy(isSaving = false, errorMessage = null)
    OrderRefundResult.OrderNotFound -> state.copy(isSaving = false, errorMessage = "订单不存在，无法登记退款。")
    OrderRefundResult.OrderNotPaid -> state.copy(isSaving = false, errorMessage = "只有已经完成结账的订单才能退款。")
    OrderRefundResult.AlreadyRefunded -> state.copy(isSaving = false, errorMessage = "该订单已经登记过退款，不能重复操作。")
    OrderRefundResult.InvalidOrderData -> state.copy(isSaving = false, errorMessage = "订单数据不完整或退款金额异常，无法登记退款。")
    OrderRefundResult.Failure -> state.copy(isSaving = false, errorMessage = "退款登记失败，原订单和账本未修改，请稍后重试。")
}
