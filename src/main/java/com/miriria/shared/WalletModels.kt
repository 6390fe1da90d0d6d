/*
 * Wallet money limits in fen, a layout picker driven by width, and parsing of typed top-up amounts
 * into fen.
 */
package com.miriria.shared

const val MAX_TOP_UP_FEN = 100_000L * 100L

const val MAX_WALLET_BALANCE_FEN = 1_000_000L * 100L

val StoredValueFundingSummary.netIncreaseFen: Long
    get() = topUpTotalFen - reversalTotalFen

/**
 * Widths at or above the tablet breakpoint choose DESKTOP, not TABLET.
 */
fun walletLayoutMode(widthDp: Float): WalletLayoutMode = when {
    widthDp >= TABLET_LAYOUT_BREAKPOINT_DP -> WalletLayoutMode.DESKTOP
    widthDp >= PHONE_LAYOUT_BREAKPOINT_DP -> WalletLayoutMode.TABLET
    else -> WalletLayoutMode.PHONE
}

fun parseTopUpFen(value: String): Long {
    val normalized = value.trim()
    require(normalized.matches(Regex("""^\d+(?:\.\d{1,2})?$"""))) {
        "充值金额格式不正确，最多保留两位小数。"
    }
    val parts = normalized.split('.')
    val yuan = parts[0].toLong()
    // A one-digit fraction is padded to two digits, so "12.5" gives 1200 + 50 = 1250 fen.
    val fractionFen = parts.getOrNull(1)
        ?.padEnd(2, '0')
        ?.toLong()
        ?: 0L
    // Overflow throws ArithmeticException, and an overlong run of digits already fails in toLong.
    val fen = Math.addExact(Math.multiplyExact(yuan, 100L), fractionFen)
    require(fen >= 1L) { "充值金额最低为¥0.01。" }
    require(fen <= MAX_TOP_UP_FEN) { "单笔充值不能超过¥100,000.00。" }
    return fen
}
