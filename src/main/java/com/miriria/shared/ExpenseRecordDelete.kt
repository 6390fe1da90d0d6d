/*
 * Deletes an expense by its id and reports the outcome in messageState. deletingState is cleared
 * when the record is gone, whether it was just deleted or was already missing, but it stays set on
 * failure.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun deleteExpenseFromRecords(
    repository: ExpenseRepository,
    expense: ExpenseEntity,
    deletingState: MutableState<ExpenseEntity?>,
    messageState: MutableState<String?>
) {
    when (repository.delete(expense.id)) {
        ExpenseDeleteResult.Deleted -> {
            deletingState.value = null
            messageState.value = "支出已删除。"
        }
        ExpenseDeleteResult.NotFound -> {
            deletingState.value = null
            messageState.value = "支出记录不存在或已被删除。"
        }
        ExpenseDeleteResult.Failure -> messageState.value = "支出删除失败，请稍后重试。"
    }
}
