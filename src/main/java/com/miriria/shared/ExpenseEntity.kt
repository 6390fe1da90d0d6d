/*
 * Expense record holding an amount in cents, a category code, a date string and timestamps.
 */
package com.miriria.shared

data class ExpenseEntity(
    val id: Long = 0,
    val amountCents: Long,
    val categoryCode: String,
    val expenseDate: String,
    val note: String = "",
    val createdAt: Long,
    val updatedAt: Long,
)
