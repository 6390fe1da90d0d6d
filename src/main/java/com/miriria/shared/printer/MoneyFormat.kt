/*
 * Formats a fen amount as yuan with two decimals and the sign before ¥, e.g. -1205 gives
 * "-¥12.05".
 */
package com.miriria.shared.printer

import kotlin.math.abs

fun formatYuan(fen: Long): String {
    val neg = fen < 0
    val absFen = abs(fen)
    val yuan = absFen / 100
    val rem = absFen % 100
    val amountText = buildString {
        append(yuan)
        append('.')
        val tenth = rem / 10
        append((tenth % 10).toString())
        append((rem % 10).toString())
    }
    return "${if (neg) "-" else ""}¥$amountText"
}
