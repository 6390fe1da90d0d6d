package com.miriria.shared

import com.miriria.shared.printer.formatYuan
import java.nio.charset.Charset

/**
 * Fen to yuan with two decimals, e.g. 1234 becomes "¥12.34".
 */
fun formatCents(cents: Long): String = formatYuan(cents)

/**
 * Parses a yuan amount such as "128" or "128.50" into cents; null when the text is no such number.
 */
fun parsePriceToCents(text: String): Long? {
    val match = Regex("""^(-?)(\d+)(?:\.(\d{1,2}))?$""").matchEntire(text.trim()) ?: return null
    val (sign, yuan, fraction) = match.destructured
    val cents = yuan.toLongOrNull()?.times(100L)?.plus(fraction.padEnd(2, '0').toLong()) ?: return null
    return if (sign == "-") -cents else cents
}

/**
 * Keeps what may be typed into a yuan field: digits and one dot with at most two decimals.
 */
fun sanitizeYuanInput(input: String): String {
    val kept = input.filter { it.isDigit() || it == '.' }
    val dot = kept.indexOf('.')
    if (dot < 0) return kept
    return kept.substring(0, dot + 1) + kept.substring(dot + 1).replace(".", "").take(2)
}

/**
 * The lowercase pinyin initial of a common Chinese character (GB2312 level 1), or null.
 */
fun pinyinInitial(char: Char): Char? {
    val bytes = runCatching { char.toString().toByteArray(Charset.forName("GB2312")) }.getOrNull() ?: return null
    if (bytes.size != 2) return null
    val code = (bytes[0].toInt() and 0xFF) * 256 + (bytes[1].toInt() and 0xFF)
    if (code < PINYIN_BOUNDS.first() || code >= PINYIN_BOUNDS.last()) return null
    return PINYIN_LETTERS[PINYIN_BOUNDS.indexOfLast { code >= it }]
}

private const val PINYIN_LETTERS = "abcdefghjklmnopqrstwxyz"

private val PINYIN_BOUNDS = intArrayOf(
    45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896,
    50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290,
)
