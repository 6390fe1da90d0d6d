/*
 * Expense helpers: parse typed amounts into capped cents, map category codes to names, key dates
 * as strings, and merge expense totals into ledger summaries.
 */
package com.miriria.shared

import kotlinx.datetime.LocalDate

const val MAX_EXPENSE_CENTS: Long = 9_999_999_999L

/**
 * Arguments are positional, so expenseCents must stay in the slot that matches
 * CompleteLedgerSummary's parameter order.
 */
fun combineLedgerSummary(orders: LedgerSummary, expenseCents: Long): CompleteLedgerSummary =
    CompleteLedgerSummary(
        orders.revenueFen,
        orders.tableRevenueFen,
        orders.quickRevenueFen,
        orders.orderCount,
        orders.refundFen,
        expenseCents,
        orders.cashFen,
        orders.wechatFen,
        orders.alipayFen,
        orders.balanceFen,
        orders.checkoutAdjustmentFen,
    )

/**
 * valueOf throws on unknown codes, so the raw code is returned instead.
 */
fun expenseCategoryLabel(categoryCode: String): String =
    runCatching { ExpenseCategory.valueOf(categoryCode).displayName }
        .getOrDefault(categoryCode)

fun parseExpenseAmountToCents(value: String): Long {
    val normalized = value.trim()
    // Allows no leading zeros and at most two decimals.
    require(normalized.matches(Regex("^(0|[1-9][0-9]*)(?:\\.([0-9]{1,2}))?$"))) {
        "支出金额格式不正确，最多保留两位小数。"
    }
    val parts = normalized.split('.')
    val yuan = parts[0].toLongOrNull() ?: throw IllegalArgumentException("支出金额过大。")
    // Pads the fraction, so "12.5" gives 1250 cents.
    val units = parts.getOrNull(1).orEmpty().padEnd(2, '0').ifEmpty { "00" }.toLong()
    // Caps yuan so the total stays within MAX_EXPENSE_CENTS; "0" still fails the check below.
    require(yuan <= 99_999_999L) { "支出金额超过允许上限。" }
    return (yuan * 100L + units).also {
        require(it in 1L..MAX_EXPENSE_CENTS) { "支出金额必须大于0且不能超过99999999.99元。" }
    }
}

// Unknown codes fall back to the generic "other expense" label.
fun expenseCategoryName(code: String): String =
    ExpenseCategory.entries.firstOrNull { it.name == code }?.displayName ?: "其他支出"

fun expenseDateKey(date: LocalDate): String = date.toString()
