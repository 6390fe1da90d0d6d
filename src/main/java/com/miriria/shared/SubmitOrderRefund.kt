/*
 * Sends the pending refund request to the repository, then updates the refund dialog's Compose
 * state from the result. The form is always rebuilt with refundFormAfterResult. On success, the
 * partial-refund inputs are cleared and the detail view opens. On cancellation, the dialog returns
 * to final confirmation. Any other result reopens the entry screen that matches the pending type,
 * with its inputs kept.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

internal suspend fun submitOrderRefund(
    repository: OrderRepository,
    current: PaidOrderSummary,
    form: MutableState<RefundFormState>,
    pendingRefundAmountFen: MutableState<Long?>,
    pendingRefundType: MutableState<String>,
    pendingRefundItemsJson: MutableState<String?>,
    successMessage: MutableState<String?>,
    partialItemQty: MutableState<Map<Long, Int>>,
    partialAmountText: MutableState<String>,
    mode: MutableState<RefundDialogMode>,
) {
    val result = repository.refundOrder(
        current.id,
        form.value.reason,
        form.value.note,
        requestedAmountFen = pendingRefundAmountFen.value,
        refundType = pendingRefundType.value,
        refundItemsJson = pendingRefundItemsJson.value,
    )
    if (result is OrderRefundResult.Refunded) {
        form.value = refundFormAfterResult(form.value, result)
        // The message reads pendingRefundType, so it must be chosen before the type is reset to
        // FULL below.
        successMessage.value = when {
            pendingRefundType.value == "PARTIAL_ITEM" -> "部分退菜登记成功，账本与会员统计已更新。"
            pendingRefundType.value == "PARTIAL_AMOUNT" -> "部分金额退款登记成功，账本与会员统计已更新。"
            else -> "退款登记成功，账本和会员统计已更新。"
        }
        // Clearing these values means the next refund starts from full-refund defaults.
        partialItemQty.value = emptyMap()
        partialAmountText.value = ""
        pendingRefundAmountFen.value = null
        pendingRefundItemsJson.value = null
        pendingRefundType.value = "FULL"
        mode.value = RefundDialogMode.DETAIL
    } else if (result == OrderRefundResult.Cancelled) {
        form.value = refundFormAfterResult(form.value, result)
        mode.value = RefundDialogMode.FINAL_CONFIRM
    } else {
        form.value = refundFormAfterResult(form.value, result)
        // The pending type is left as it was, so the user returns to the same partial-refund
        // screen to retry.
        mode.value = when (pendingRefundType.value) {
            "PARTIAL_ITEM" -> RefundDialogMode.PARTIAL_ITEM
            "PARTIAL_AMOUNT" -> RefundDialogMode.PARTIAL_AMOUNT
            else -> RefundDialogMode.FORM
        }
    }
}
