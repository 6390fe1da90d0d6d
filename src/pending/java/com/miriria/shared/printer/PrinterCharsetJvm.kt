package com.miriria.shared.printer

import java.nio.charset.Charset

// 打印机使用 GBK 编码
actual fun String.encodeToPrinterCharset(): ByteArray =
    this.toByteArray(PRINTER_CHARSET)

/**
 * Characters missing from GBK are replaced instead of raising an error.
 */
private val PRINTER_CHARSET: Charset = Charset.forName("GBK")
