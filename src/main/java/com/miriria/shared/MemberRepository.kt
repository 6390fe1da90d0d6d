package com.miriria.shared

/** 统一会员手机号的规范存储形式：只保留数字。 */
internal fun normalizeMemberPhone(value: String): String = buildString {
    for (character in value) {
        if (character.isDigit()) append(character)
    }
}

private fun normalizePhone(value: String): String = normalizeMemberPhone(value)

/**
 * 用分计算会员折扣，返回（折扣金额，实收金额），两者之和等于订单金额。
 */
fun memberDiscountAmounts(subtotalFen: Long, perMille: Int): Pair<Long, Long> {
    require(subtotalFen >= 0L) { "订单金额不能为负数。" }
    require(perMille in 100..1000) { "会员折扣范围应为1折到10折。" }
    // Rounds the payable amount half up to the fen. For example, 1010 fen at 950 is 959.5, so 960
    // is payable and the discount is 50.
    val payableFen = (subtotalFen * perMille + 500L) / 1_000L
    return subtotalFen - payableFen to payableFen
}

/** 把 1–10 折的一位小数折扣解析为存储用的千分位，例如 9.5 折 → 950。 */
fun parseMemberDiscountPerMille(value: String): Int {
    val trimmed = value.trim()
    // Accepts 1 to 9.9 with at most one decimal, or exactly 10. "10.0" and "0.5" are rejected.
    require(Regex("^(10|[1-9](?:\\.[0-9])?)$").matches(trimmed)) { "折扣格式不正确，请输入1至10之间的一位小数。" }
    val parts = trimmed.split('.')
    val whole = parts[0].toInt()
    val tenth = parts.getOrNull(1)?.padEnd(1, '0')?.toInt() ?: 0
    return whole * 100 + tenth * 10
}

fun formatMemberDiscount(perMille: Int): String {
    val fraction = perMille % 100
    val whole = perMille / 100
    return buildString {
        append(whole)
        if (fraction != 0) {
            append('.')
            // Only the tenths digit is shown, so 955 prints as 9.5折.
            append(fraction / 10)
        }
        append("折")
    }
}
