/*
 * Saves ip, port and auto flag first, then the kitchen flag; if the first call throws, the kitchen
 * flag is not saved.
 */
package com.miriria.shared

suspend fun savePrinterConfigAction(
    repository: PosRepository,
    ip: String,
    port: Int,
    auto: Boolean,
    kitchen: Boolean,
) {
    repository.savePrinterConfig(ip, port, auto)
    repository.saveKitchenPrintEnabled(kitchen)
}
