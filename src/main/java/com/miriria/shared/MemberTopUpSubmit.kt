/*
 * Submits a member top-up through the repository and turns its result into dialog state. On
 * success it passes a message with the new balance, formatted from fen by formatCents, to
 * onSuccess and leaves step and busy untouched. Every other outcome writes an error message, sends
 * the dialog back to the FORM step and clears busy.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun memberTopUpSubmit(
    onSuccess: (String) -> Unit,
    repository: MemberRepository,
    member: MemberListItem,
    requestKey: String,
    amount: MutableState<String>,
    payment: MutableState<PaymentMethod>,
    note: MutableState<String>,
    error: MutableState<String?>,
    step: MutableState<MoneyDialogStep>,
    busy: MutableState<Boolean>,
) {
    when (
        val result = try {
            repository.topUp(
                member.id,
                amount.value,
                payment.value,
                note.value,
                requestKey,
            )
        } catch (e: Throwable) {
            // Rethrowing cancellation lets the coroutine stop normally instead of reporting it to
            // the user as a failed top-up.
            if (e is CancellationException) throw e
            // Any other exception from the repository counts as a failed top-up.
            TopUpResult.Failure
        }
    ) {
        is TopUpResult.Success -> onSuccess(
            "充值登记成功，当前余额${formatCents(result.balanceAfterFen)}。",
        )
        TopUpResult.MemberInactive -> {
            error.value = "该会员已停用，不能充值。"
            step.value = MoneyDialogStep.FORM
            busy.value = false
        }
        TopUpResult.BalanceLimitExceeded -> {
            error.value = "充值后余额不能超过¥1,000,000.00。"
            step.value = MoneyDialogStep.FORM
            busy.value = false
        }
        TopUpResult.Duplicate -> {
            error.value = "该笔充值已经登记，请勿重复操作。"
            step.value = MoneyDialogStep.FORM
            busy.value = false
        }
        else -> {
            // Handles TopUpResult.Failure, including the one built in the catch block above, and
            // any result not matched earlier.
            error.value = "充值登记失败，会员余额未改变。"
            step.value = MoneyDialogStep.FORM
            busy.value = false
        }
    }
}
