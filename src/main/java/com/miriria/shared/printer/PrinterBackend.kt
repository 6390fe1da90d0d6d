package com.miriria.shared.printer

/** 打印后端接口：输出 ESC/POS 字节 */
interface PrinterBackend {
    /**
     * Takes a full ESC/POS byte sequence, such as toEscPos output.
     */
    fun print(bytes: ByteArray)
}
