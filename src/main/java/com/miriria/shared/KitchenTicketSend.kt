/*
 * Sends the order's kitchen ticket if that is enabled, then writes a success or failure notice
 * based on the send result.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.miriria.shared.printer.sendKitchenTicketIfEnabled

internal suspend fun sendCartKitchenTicket(shopSettings: ShopSettingsEntity, label: String, order: PosOrderEntity, orderItems: State<List<PosOrderItemEntity>>, noticeState: MutableState<String?>) {
    val ok = sendKitchenTicketIfEnabled(shopSettings, orderItems.value, label, order.id.toString(), order.remark)
    // A false result shows the printer-offline notice.
    noticeState.value = if (ok) "厨房单已发送。" else "厨房单发送失败，请检查打印机是否在线。"
}
