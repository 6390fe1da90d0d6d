package com.miriria.shared.printer

import java.nio.charset.Charset

// 打印机使用 GBK 编码
// GBK has no half-width ¥ (U+00A5, as formatYuan writes it), so it goes as the full-width ￥.
fun String.encodeToPrinterCharset(): ByteArray =
    this.replace('¥', '￥').toByteArray(PRINTER_CHARSET)

/**
 * Characters missing from GBK are replaced instead of raising an error.
 */
private val PRINTER_CHARSET: Charset = Charset.forName("GBK")
