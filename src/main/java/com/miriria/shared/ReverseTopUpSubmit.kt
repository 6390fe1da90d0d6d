/*
 * Reverses a recorded top-up through the repository and maps the result onto dialog state the same
 * way the top-up submit does, except that exceptions are not caught here and reach the caller.
 * Success reports the new balance through onSuccess, and Cancelled goes back to FINAL_CONFIRM.
 * Other outcomes set an error, return to FORM and clear busy.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

internal suspend fun reverseTopUpSubmit(
    repository: MemberRepository,
    topUp: MemberTopUpEntity,
    key: String,
    onSuccess: (String) -> Unit,
    reason: MutableState<TopUpReversalReason>,
    note: MutableState<String>,
    step: MutableState<MoneyDialogStep>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    when (
        val result = repository.reverseTopUp(
            topUp.id,
            reason.value,
            note.value,
            key,
        )
    ) {
        is TopUpReversalResult.Success -> onSuccess(
            "充值撤销成功，当前余额${formatCents(result.balanceAfterFen)}。",
        )
        TopUpReversalResult.Cancelled -> {
            // Return to the final confirmation step without showing an error.
            step.value = MoneyDialogStep.FINAL_CONFIRM
            busy.value = false
        }
        TopUpReversalResult.InsufficientBalance -> {
            error.value = "当前余额不足以撤销该笔充值，请先核对会员消费记录。"
            step.value = MoneyDialogStep.FORM
            busy.value = false
        }
        // Both results get the same already-reversed message and the same handling.
        TopUpReversalResult.AlreadyReversed,
        TopUpReversalResult.Duplicate,
        -> {
            error.value = "该笔充值已经撤销，不能重复操作。"
            step.value = MoneyDialogStep.FORM
            busy.value = false
        }
        else -> {
            // Handles every reversal result not matched above.
            error.value = "充值撤销失败，会员余额未改变。"
            step.value = MoneyDialogStep.FORM
            busy.value = false
        }
    }
}
