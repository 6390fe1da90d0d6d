/*
 * Sends a receipt, encoded as ESC/POS, to the printer address in shop settings and reports the
 * outcome through state.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import com.miriria.shared.printer.sendReceiptToPrinter
import com.miriria.shared.printer.toEscPos
import com.miriria.shared.printer.ReceiptData

suspend fun sendReceiptToPrinterAndReport(
    shopSettings: ShopSettingsEntity,
    receipt: ReceiptData,
    sending: MutableState<Boolean>,
    resultText: MutableState<String?>,
) {
    // Print receipt
    val outcome = sendReceiptToPrinter(
        shopSettings.printerIp,
        shopSettings.printerPort,
        receipt.toEscPos(),
    )
    // The flag is reset only once the send returns, so it stays set for the whole send.
    sending.value = false
    resultText.value = if (outcome.ok) {
        "\u5df2\u53d1\u9001\u5230 ${shopSettings.printerIp}:${shopSettings.printerPort}"
    } else {
        // On failure, the outcome's own message replaces the address text.
        outcome.message
    }
}
