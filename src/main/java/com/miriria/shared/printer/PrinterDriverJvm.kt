package com.miriria.shared.printer

import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * JVM 上将 ESC/POS 原始字节通过 TCP 发给网络打印机。
 */
suspend fun sendReceiptToPrinter(
    host: String,
    port: Int,
    bytes: ByteArray,
): PrinterSendResult = withContext(Dispatchers.IO) {
    // Blocking socket I/O runs on the IO dispatcher, never on the main thread.
    // Connect and write failures become a false result instead of propagating.
    try {
        Socket(host, port).use { socket ->
            socket.getOutputStream().use { out ->
                out.write(bytes)
                out.flush()
            }
        }
        PrinterSendResult(true, "已发送到打印机。")
    } catch (e: Exception) {
        // Falls back to the exception class name when there is no message.
        PrinterSendResult(false, "发送失败：${e.message ?: e.javaClass.simpleName}")
    }
}
