/*
 * Encodes a receipt as ESC/POS bytes, sends it to the shop's configured printer IP and port, then
 * records the outcome for display.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import com.miriria.shared.printer.ReceiptData
import com.miriria.shared.printer.sendReceiptToPrinter
import com.miriria.shared.printer.toEscPos

suspend fun autoPrintReceipt(snapshotShop: ShopSettingsEntity, receipt: ReceiptData, receiptSendResult: MutableState<String?>) {
    val result = sendReceiptToPrinter(snapshotShop.printerIp, snapshotShop.printerPort, receipt.toEscPos())
    receiptSendResult.value = if (result.ok) "已自动发送到打印机。" else result.message
}
