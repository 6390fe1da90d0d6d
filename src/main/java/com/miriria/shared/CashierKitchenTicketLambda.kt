package com.miriria.shared

import androidx.compose.runtime.State
import com.miriria.shared.printer.sendKitchenTicketIfEnabled

/** Sends the current order items as a kitchen ticket when kitchen printing is enabled. */
internal class CashierKitchenTicketLambda(
    private val shopSettings: ShopSettingsEntity?,
    private val label: String,
    private val currentOrder: PosOrderEntity?,
    private val orderItems: State<List<PosOrderItemEntity>>,
) {
    suspend operator fun invoke() {
        // The items are read from the State when the ticket is sent, so later cart edits are
        // included. With no current order, the id and remark go as null.
        sendKitchenTicketIfEnabled(
            shopSettings ?: return,
            orderItems.value,
            label,
            currentOrder?.id?.toString(),
            currentOrder?.remark,
        )
    }
}
