/*
 * Finalizes the cashier checkout through the repository and returns whether it succeeded. The
 * adjustment input is rebuilt first. On success it updates the notice, undo and quick-number
 * state, builds a receipt from the snapshot arguments, and may launch auto-printing without
 * waiting for it. On failure only the notice changes. The busy and confirm flags are cleared after
 * either outcome.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import com.miriria.shared.printer.ReceiptData
import com.miriria.shared.printer.ReceiptLine
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

internal suspend fun cashierCheckout(
    scope: CoroutineScope,
    checkoutAmounts: CheckoutAdjustmentSummary,
    checkoutAdjustmentState: MutableState<CheckoutAdjustmentInput>,
    orderRepository: OrderRepository,
    serviceType: OrderServiceType,
    selectedTableEntity: DiningTableEntity?,
    config: AppConfig,
    selectedCoupon: CouponEntity?,
    redeemPointsPreview: Long,
    effectiveSplits: List<PaymentSplit>,
    selectedPaymentState: MutableState<PaymentMethod>,
    selectedQuickOrderNumberState: MutableState<String?>,
    mixedPaymentEnabledState: MutableState<Boolean>,
    snapshotShop: ShopSettingsEntity,
    orderLabel: String,
    snapshotItems: List<PosOrderItemEntity>,
    snapshotPayment: PaymentMethod,
    snapshotTotal: Long,
    snapshotDiscount: Long,
    noticeState: MutableState<String>,
    undoRemoveState: MutableState<RemovedOrderItemUndo?>,
    showReceiptState: MutableState<ReceiptData?>,
    receiptSendResultState: MutableState<String?>,
    checkoutBusyState: MutableState<Boolean>,
    checkoutConfirmState: MutableState<Boolean>,
): Boolean {
    // The adjustment amount always comes from the computed summary rather than the edited input,
    // and the note is trimmed, so "  extra ice " is sent as "extra ice".
    val checkoutInput = checkoutAdjustmentState.value.copy(
        amountFen = checkoutAmounts.adjustmentFen,
        note = checkoutAdjustmentState.value.note.trim(),
    )

    // runCatching turns any exception from checkout into a failed result, so the flag reset below
    // still runs and the function returns false instead of throwing.
    val paid = runCatching {
        orderRepository.checkout(
            serviceType,
            selectedTableEntity?.id,
            selectedPaymentState.value,
            config.memberEnabled,
            config.storedValueEnabled,
            selectedQuickOrderNumberState.value,
            checkoutInput,
            selectedCoupon?.id,
            redeemPointsPreview,
            if (mixedPaymentEnabledState.value) effectiveSplits else emptyList(),
        )
    }.onSuccess { result ->
        noticeState.value = "结账成功，订单 #${result.orderId.toString().padStart(6, '0')} 已保存。"
        // A pending undo of a removed item is dropped once the order is saved.
        undoRemoveState.value = null
        // Only quick orders release their order number. Dine-in orders keep the selection.
        if (serviceType == OrderServiceType.QUICK) selectedQuickOrderNumberState.value = null
        // The receipt uses the snapshot arguments, not live state. The order number is
        // zero-padded, so id 42 prints as "000042". Each line amount is unit price times quantity,
        // for example 1200 fen × 3 = 3600. Mixed payment lists the splits, otherwise the single
        // method's name is shown.
        val printData = ReceiptData(
            shopName = snapshotShop.shopName,
            orderNo = result.orderId.toString().padStart(6, '0'),
            tableOrCustomer = if (serviceType == OrderServiceType.DINE_IN) orderLabel else "快速单",
            lines = snapshotItems.map { ReceiptLine(name = it.dishNameSnapshot, qty = it.quantity, unitPriceFen = it.unitPriceFen, amountFen = it.unitPriceFen * it.quantity) },
            totalFen = snapshotTotal,
            discountFen = snapshotDiscount,
            paidFen = result.finalAmountFen,
            paymentMethod = if (mixedPaymentEnabledState.value) paymentSplitLabel(effectiveSplits) else snapshotPayment.displayName,
            paymentLines = if (mixedPaymentEnabledState.value) effectiveSplits else emptyList(),
            paidAt = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).toString(),
        )
        showReceiptState.value = printData
        // Auto-printing needs the setting on and a non-blank printer IP. It runs in the given
        // scope, so a slow printer does not delay the return.
        if (snapshotShop.autoPrint && snapshotShop.printerIp.isNotBlank()) {
            scope.launch { autoPrintReceipt(snapshotShop, printData, receiptSendResultState) }
        }
    }.onFailure { e -> noticeState.value = e.message ?: "结账失败，原订单已保留。" }

    // Both flags are reset whether checkout succeeded or failed.
    checkoutBusyState.value = false
    checkoutConfirmState.value = false
    return paid.isSuccess
}
