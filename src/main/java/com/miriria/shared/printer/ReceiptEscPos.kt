package com.miriria.shared.printer

/**
 * 生成小票 ESC/POS 字节，默认每行 [paperWidthChars]=32 字符；行与 [ReceiptPreview] 一一对应。
 */
fun ReceiptData.toEscPos(paperWidthChars: Int = 32): ByteArray {
    val builder = EscPosBuilder(paperWidthChars)
    builder.reset()
    builder.alignCenter().bold(true).fontSize(true, true)
    builder.text(shopName)
    builder.lf()
    builder.bold(false).fontSize(false, false)
    shopSubtitle?.let { builder.line(it, 1) }
    builder.feed(1)
    orderNo?.let { builder.row("单号", it) }
    tableOrCustomer?.let { builder.row("桌台/客户", it) }
    cashier?.let { builder.row("收银员", it) }
    paidAt?.let { builder.row("时间", it) }
    builder.divider()
    builder.row("商品", "单价 x数量")
    builder.divider()
    for (line in lines) {
        // Name on its own line, then unit price x quantity on the left and the given amount on the right.
        builder.line(line.name)
        builder.row("${formatYuan(line.unitPriceFen)} x${line.qty}", formatYuan(line.amountFen))
    }
    builder.divider()
    builder.row("合计", formatYuan(totalFen), true)
    if (discountFen > 0) builder.row("优惠", "-${formatYuan(discountFen)}", true)
    builder.row("实付", formatYuan(paidFen), true)
    if (paymentLines.isNotEmpty()) {
        paymentLines.forEach { l -> builder.row("支付·${l.method.displayName}", formatYuan(l.amountFen)) }
    } else {
        paymentMethod?.let { builder.row("支付方式", it) }
    }
    builder.feed(1)
    footer?.let { builder.line(it, 1) }
    // Like the preview, the QR content prints as centred text (no QR image).
    qrContent?.let {
        builder.line(it, 1)
        qrCaption?.let { c -> builder.line(c, 1) }
    }
    builder.feed(2)
    builder.cut()
    return builder.build()
}
