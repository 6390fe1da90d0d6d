/*
 * Accumulates ESC/POS command bytes and GBK-encoded text in an in-memory stream. Every call
 * returns the builder, so commands chain in print order. The low-level calls write single
 * commands; line, row and divider compose them into whole lines, and build returns everything
 * written so far.
 */
package com.miriria.shared.printer

import java.io.ByteArrayOutputStream

/**
 * 组装 ESC/POS 字节。文字经 [encodeToPrinterCharset]（GBK）编码；一行 [paperWidthChars] 个半角字符，
 * 汉字占两个（即 GBK 字节数）。
 */
class EscPosBuilder(private val paperWidthChars: Int) {
    private val out = ByteArrayOutputStream()

    private fun cmd(vararg b: Int): EscPosBuilder {
        // ByteArrayOutputStream.write(Int) keeps only the low byte, so each argument must fall in
        // 0–255.
        b.forEach { out.write(it) }
        return this
    }

    /** ESC @：初始化，清除上一份打印留下的粗体、字号和对齐。 */
    fun reset(): EscPosBuilder = cmd(ESC, '@'.code)

    /** ESC a n：0 左，1 居中，2 右；只对行首生效。 */
    fun align(n: Int): EscPosBuilder = cmd(ESC, 'a'.code, n)

    fun alignCenter(): EscPosBuilder = align(1)

    /** ESC E n：粗体开/关。 */
    fun bold(on: Boolean): EscPosBuilder = cmd(ESC, 'E'.code, if (on) 1 else 0)

    /** GS ! n：倍宽（高四位）、倍高（低四位）。 */
    fun fontSize(doubleWidth: Boolean, doubleHeight: Boolean): EscPosBuilder =
        cmd(GS, '!'.code, (if (doubleWidth) 0x10 else 0) or (if (doubleHeight) 0x01 else 0))

    /** 只写文字，不换行。 */
    fun text(s: String): EscPosBuilder {
        out.write(s.encodeToPrinterCharset())
        return this
    }

    fun lf(): EscPosBuilder = cmd(LF)

    /** 一整行：对齐 [align]，可加粗（行后关闭），末尾换行。 */
    fun line(s: String, align: Int = 0, bold: Boolean = false): EscPosBuilder {
        this.align(align)
        if (bold) this.bold(true)
        text(s)
        if (bold) this.bold(false)
        return lf()
    }

    /** 左标签、右数值，中间补空格到整行宽度（至少一个空格）。 */
    fun row(label: String, value: String, bold: Boolean = false): EscPosBuilder {
        // Width counts encoded bytes, so a Chinese character takes two columns. Example: width 32,
        // "合计" (4 bytes) and "12.50" (5 bytes) give 23 spaces; an overlong pair still gets one
        // space.
        val gap = paperWidthChars - label.encodeToPrinterCharset().size - value.encodeToPrinterCharset().size
        return line(label + " ".repeat(maxOf(1, gap)) + value, 0, bold)
    }

    /** 整行的 '-' 分隔线。 */
    fun divider(): EscPosBuilder = line("-".repeat(paperWidthChars))

    /** 走纸 [lines] 行（空行）。 */
    fun feed(lines: Int): EscPosBuilder {
        repeat(lines) { lf() }
        return this
    }

    /** GS V 0：全切。 */
    fun cut(): EscPosBuilder = cmd(GS, 'V'.code, 0)

    fun build(): ByteArray = out.toByteArray()

    private companion object {
        const val ESC = 0x1B
        const val GS = 0x1D
        const val LF = 0x0A
    }
}
