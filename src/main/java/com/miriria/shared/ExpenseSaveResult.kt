/*
 * Save outcome: the stored entity, a validation message, or a failure with no message.
 */
package com.miriria.shared

sealed interface ExpenseSaveResult {
    data class Saved(val expense: ExpenseEntity) : ExpenseSaveResult

    data class ValidationError(val message: String) : ExpenseSaveResult

    data object Failure : ExpenseSaveResult
}
