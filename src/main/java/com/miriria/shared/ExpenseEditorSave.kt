/*
 * Reads the editor's current category, amount text, date text and note, and passes them with the
 * existing entity to the repository's save. A saved expense goes to onSaved; a validation error or
 * failure writes a message into errorState and clears savingState.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun saveExpenseFromEditor(
    repository: ExpenseRepository,
    existing: ExpenseEntity?,
    onSaved: (ExpenseEntity) -> Unit,
    categoryState: MutableState<ExpenseCategory>,
    amountState: MutableState<String>,
    dateTextState: MutableState<String>,
    noteState: MutableState<String>,
    errorState: MutableState<String?>,
    savingState: MutableState<Boolean>
) {
    val category = categoryState.value
    val amountText = amountState.value
    val dateText = dateTextState.value
    val note = noteState.value
    when (val result = repository.save(existing, category, amountText, dateText, note)) {
        is ExpenseSaveResult.Saved -> onSaved(result.expense)
        is ExpenseSaveResult.ValidationError -> {
            errorState.value = result.message
            savingState.value = false
        }
        // Failure carries no message, so a fixed retry message is shown instead.
        ExpenseSaveResult.Failure -> {
            errorState.value = "支出保存失败，请稍后重试。"
            savingState.value = false
        }
    }
}
