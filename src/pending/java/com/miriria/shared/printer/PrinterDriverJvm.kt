package com.miriria.shared.printer

import java.net.Socket

/**
 * JVM 上将 ESC/POS 原始字节通过 TCP 发给网络打印机。
 */
actual fun sendReceiptToPrinter(
    host: String,
    port: Int,
    bytes: ByteArray,
): PrinterSendResult {
    // Connect and write failures become a false result instead of propagating.
    return try {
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
