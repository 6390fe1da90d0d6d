package com.miriria.shared.printer

/**
 * 生成小票 ESC/POS 字节，默认每行 [paperWidthChars]=32 字符；行与 [ReceiptPreview] 一一对应。
 */
fun ReceiptData.toEscPos(paperWidthChars: Int = 32): ByteArray {
    val b = EscPosBuilder(paperWidthChars)
    b.reset()
    b.alignCenter().bold(true).fontSize(true, true)
    b.text(shopName)
    b.lf()
    b.bold(false).fontSize(false, false)
    shopSubtitle?.let { b.line(it, 1) }
    b.feed(1)
    orderNo?.let { b.row("单号", it) }
    tableOrCustomer?.let { b.row("桌台/客户", it) }
    cashier?.let { b.row("收银员", it) }
    paidAt?.let { b.row("时间", it) }
    b.divider()
    b.row("商品", "单价 x数量")
    b.divider()
    for (line in lines) {
        // Name on its own line, then unit price x quantity on the left and the given amount on the right.
        b.line(line.name)
        b.row("${formatYuan(line.unitPriceFen)} x${line.qty}", formatYuan(line.amountFen))
    }
    b.divider()
    b.row("合计", formatYuan(totalFen), true)
    if (discountFen > 0) b.row("优惠", "-${formatYuan(discountFen)}", true)
    b.row("实付", formatYuan(paidFen), true)
    if (paymentLines.isNotEmpty()) {
        paymentLines.forEach { l -> b.row("支付·${l.method.displayName}", formatYuan(l.amountFen)) }
    } else {
        paymentMethod?.let { b.row("支付方式", it) }
    }
    b.feed(1)
    footer?.let { b.line(it, 1) }
    // Like the preview, the QR content prints as centred text (no QR image).
    qrContent?.let {
        b.line(it, 1)
        qrCaption?.let { c -> b.line(c, 1) }
    }
    b.feed(2)
    b.cut()
    return b.build()
}
