/*
 * Turns order item rows into a kitchen ticket and can send it to a network printer.
 * buildKitchenTicket checks the shop settings and turns the items into KitchenInputItem rows.
 * buildKitchenGroups then merges them by category, and the ticket is stamped with the local time.
 * toEscPos renders the ticket data through EscPosBuilder. sendKitchenTicketIfEnabled chains these
 * steps and passes the bytes to an injectable sender, which defaults to the TCP sender.
 */
package com.miriria.shared.printer

import com.miriria.shared.PosOrderItemEntity
import com.miriria.shared.ShopSettingsEntity
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** 将下单行按分类聚合，合并同名菜数量 */
fun buildKitchenGroups(
    items: List<KitchenInputItem>
): List<KitchenTicketGroup> {
    // Categories print in the order each is first seen in items; this list keeps that order for
    // the output.
    val categoryOrder = mutableListOf<String>()
    val quantitiesByCategory = mutableMapOf<String, MutableMap<String, Int>>()
    for (row in items) {
        // Rows with a blank name or a quantity of zero or less are skipped; a blank category is
        // filed under "其他".
        val name = row.name.takeIf { it.isNotBlank() } ?: continue
        if (row.qty <= 0) continue
        val cat = row.category.ifBlank { "其他" }
        if (cat !in quantitiesByCategory) {
            quantitiesByCategory[cat] = mutableMapOf()
            categoryOrder.add(cat)
        }
        val quantitiesByDish = quantitiesByCategory.getValue(cat)
        // Same-named dishes within a category add up, e.g. rows Rice x2 and Rice x1 become one
        // line Rice x3.
        quantitiesByDish[name] = (quantitiesByDish[name] ?: 0) + row.qty
    }
    return categoryOrder.map { cat ->
        val lines = quantitiesByCategory.getValue(cat).entries.map { (k, v) -> KitchenTicketLine(k, v) }
        KitchenTicketGroup(cat, lines)
    }
}

/**
 * 生成 ESC/POS 字节，默认每行 [paperWidthChars]=32 字符。
 */
fun KitchenTicketData.toEscPos(paperWidthChars: Int = 32): ByteArray {
    val builder = EscPosBuilder(paperWidthChars)
    builder.reset()
    builder.alignCenter()
    builder.bold(true)
    builder.fontSize(true, true) // double width and height
    builder.text(shopName)
    builder.lf()
    builder.bold(false)
    // Double size is switched off right after the shop name, so only the name prints enlarged.
    builder.fontSize(false, false)
    builder.line("厨 房 单", align = 1, bold = true)
    builder.feed(1)
    // Each header row prints only when its value is non-null.
    tableOrCustomer?.let { builder.row("桌台/客户", it) }
    orderNo?.let { builder.row("单号", it) }
    printedAt?.let { builder.row("时间", it) }
    builder.divider()
    for (g in groups) {
        builder.line(g.category, bold = true)
        for (line in g.lines) {
            builder.line("${line.name} x${line.qty}")
        }
    }
    // The notes section and its divider appear only for non-blank notes.
    if (!notes.isNullOrBlank()) {
        builder.divider()
        builder.line("备注：$notes")
    }
    builder.feed(2)
    builder.cut()
    return builder.build()
}

fun buildKitchenTicket(
    shop: ShopSettingsEntity,
    items: List<PosOrderItemEntity>,
    tableOrCustomer: String,
    orderNo: String? = null,
    remark: String? = null,
): KitchenTicketData? {
    // Returns null when printing is off, there is no printer IP, or the list is empty; items that
    // are all filtered out still yield a ticket with no groups.
    if (!shop.kitchenPrintEnabled || shop.printerIp.isBlank() || items.isEmpty()) {
        return null
    }
    val inputs = items.map { KitchenInputItem(it.dishNameSnapshot, it.quantity, it.categoryNameSnapshot) }
    val groups = buildKitchenGroups(inputs)
    // The print time is the current instant, shown as an ISO-style local date-time in the system
    // default zone.
    val printed = Clock.System.now().toEpochMilliseconds()
    return KitchenTicketData(
        shopName = shop.shopName,
        tableOrCustomer = tableOrCustomer,
        orderNo = orderNo,
        printedAt = Instant.fromEpochMilliseconds(printed)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .toString(),
        groups = groups,
        notes = remark?.takeIf { it.isNotBlank() },
    )
}

/**
 * 未开启厨房打印、未配置打印机地址或没有菜品时不发送，返回 false；否则返回发送结果。
 */
suspend fun sendKitchenTicketIfEnabled(
    shop: ShopSettingsEntity,
    items: List<PosOrderItemEntity>,
    tableOrCustomer: String,
    orderNo: String? = null,
    remark: String? = null,
    sender: suspend (host: String, port: Int, bytes: ByteArray) -> PrinterSendResult = { h, p, b ->
        sendReceiptToPrinter(h, p, b)
    },
): Boolean {
    // No ticket means false without calling sender; otherwise only the ok flag is returned and the
    // message is dropped.
    val ticket = buildKitchenTicket(shop, items, tableOrCustomer, orderNo, remark) ?: return false
    return sender(shop.printerIp, shop.printerPort, ticket.toEscPos()).ok
}
