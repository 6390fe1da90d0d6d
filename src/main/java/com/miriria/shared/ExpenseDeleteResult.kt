/*
 * Outcomes an expense delete can report: deleted, not found, or failed.
 */
package com.miriria.shared

sealed interface ExpenseDeleteResult {

    data object Deleted : ExpenseDeleteResult

    data object NotFound : ExpenseDeleteResult

    data object Failure : ExpenseDeleteResult
}
