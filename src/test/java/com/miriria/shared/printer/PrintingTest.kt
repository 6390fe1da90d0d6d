/*
 * Checks that receipts and kitchen tickets turn into the expected ESC/POS bytes and that send
 * functions deliver those bytes over TCP. printed() drops command bytes and decodes the rest into
 * text lines for layout checks. has() searches for exact byte runs, which checks command placement
 * such as bold or alignment. The send tests open a loopback ServerSocket on a free port and read
 * the incoming connections on a background future.
 */
package com.miriria.shared.printer

import com.miriria.shared.PosOrderItemEntity
import com.miriria.shared.ShopSettingsEntity
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.charset.Charset
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PrintingTest {
    /**
     * Text is encoded and decoded as GBK, so expected Chinese strings match the printed bytes byte
     * for byte.
     */
    private val gbk = Charset.forName("GBK")

    private fun shop(port: Int) = ShopSettingsEntity(
        shopName = "测试小馆", phoneNumber = "", businessMode = "DINE_IN", memberEnabled = false,
        printerIp = "127.0.0.1", printerPort = port, kitchenPrintEnabled = true,
    )

    // Two categories; 宫保鸡丁 comes twice and merges on the kitchen ticket.
    private val items = listOf(
        PosOrderItemEntity(orderId = 42, dishId = 1, dishNameSnapshot = "宫保鸡丁", categoryNameSnapshot = "热菜", unitPriceFen = 1000, quantity = 2, createdAt = 0, updatedAt = 0),
        PosOrderItemEntity(orderId = 42, dishId = 2, dishNameSnapshot = "米饭", categoryNameSnapshot = "主食", unitPriceFen = 200, quantity = 1, createdAt = 0, updatedAt = 0),
        PosOrderItemEntity(orderId = 42, dishId = 1, dishNameSnapshot = "宫保鸡丁", categoryNameSnapshot = "热菜", unitPriceFen = 1000, quantity = 1, createdAt = 0, updatedAt = 0),
    )

    /**
     * totalFen is the sum of the line totals: 2000 + 200 + 1000 = 3200. After the 200 discount
     * this gives the ￥30.00 paid row.
     */
    private val receipt = ReceiptData(
        shopName = "测试小馆", orderNo = "000042", tableOrCustomer = "A1", paidAt = "2025-01-01 12:00",
        lines = items.map { ReceiptLine(it.dishNameSnapshot, it.quantity, it.unitPriceFen, it.unitPriceFen * it.quantity) },
        totalFen = 3200, discountFen = 200, paymentMethod = "现金",
    )

    /** The printed text lines: ESC/GS commands dropped, GBK decoded, split at LF. */
    private fun printed(bytes: ByteArray): List<String> {
        val text = ByteArrayOutputStream()
        var i = 0
        while (i < bytes.size) {
            when (bytes[i].toInt()) {
                // This treats ESC @ as two bytes and every other ESC command as three, as with ESC
                // a n and ESC E n. It reads bytes[i + 1], so an ESC is expected not to be the last
                // byte.
                0x1B -> i += if (bytes[i + 1] == '@'.code.toByte()) 2 else 3
                // GS ! n and GS V 0 are both three bytes long.
                0x1D -> i += 3
                else -> text.write(bytes[i++].toInt())
            }
        }
        // Trailing LFs leave empty strings at the end. For example, "…光临！\n\n\n" splits into the
        // thanks line followed by three "".
        return String(text.toByteArray(), gbk).split("\n")
    }

    private fun ByteArray.has(vararg parts: Any): Boolean {
        val out = ByteArrayOutputStream()
        // Non-string parts are written as single bytes from their low 8 bits, so Char arguments
        // are passed as .code.
        parts.forEach { if (it is String) out.write(it.toByteArray(gbk)) else out.write(it as Int) }
        val needle = out.toByteArray()
        // If the needle is longer than the array, the range is empty and the result is false.
        return (0..size - needle.size).any { at -> needle.indices.all { this[at + it] == needle[it] } }
    }

    private fun assertFrame(bytes: ByteArray) {
        // Starts with ESC @, a centred bold double-size title; ends with two feeds and GS V 0.
        assertTrue(bytes.has(0x1B, '@'.code, 0x1B, 'a'.code, 1, 0x1B, 'E'.code, 1, 0x1D, '!'.code, 0x11, "测试小馆", 0x0A))
        // ESC must be the very first byte, so no text or padding comes before ESC @.
        assertEquals(0, bytes.indexOfFirst { it == 0x1B.toByte() })
        assertArrayEquals(byteArrayOf(0x0A, 0x0A, 0x1D, 'V'.code.toByte(), 0), bytes.copyOfRange(bytes.size - 5, bytes.size))
    }

    @Test
    fun receiptBytesFollowThe32ColumnLayout() {
        val bytes = receipt.toEscPos()
        assertFrame(bytes)
        val dash = "-".repeat(32)
        // Each row fills 32 columns, with each GBK Chinese character taking two. For example, "单号"
        // is 4 columns, plus 22 spaces, plus "000042" at 6, giving 32. Likewise "￥10.00 x2" is 10
        // columns, plus 15 spaces, plus "￥20.00" at 7.
        assertEquals(
            listOf(
                "测试小馆", "",
                "单号" + " ".repeat(22) + "000042",
                "桌台/客户" + " ".repeat(21) + "A1",
                "时间" + " ".repeat(12) + "2025-01-01 12:00",
                dash, "商品" + " ".repeat(18) + "单价 x数量", dash,
                "宫保鸡丁", "￥10.00 x2" + " ".repeat(15) + "￥20.00",
                "米饭", "￥2.00 x1" + " ".repeat(17) + "￥2.00",
                "宫保鸡丁", "￥10.00 x1" + " ".repeat(15) + "￥10.00",
                dash,
                "合计" + " ".repeat(21) + "￥32.00",
                "优惠" + " ".repeat(21) + "-￥2.00",
                "实付" + " ".repeat(21) + "￥30.00",
                "支付方式" + " ".repeat(20) + "现金",
                "", "谢谢惠顾，欢迎再次光临！", "", "", "",
            ),
            printed(bytes),
        )
        // Totals rows are bold.
        assertTrue(bytes.has(0x1B, 'E'.code, 1, "合计" + " ".repeat(21) + "￥32.00", 0x1B, 'E'.code, 0, 0x0A))
    }

    @Test
    fun kitchenTicketGroupsByCategoryAndMergesDishes() {
        // printedAt is overwritten with a fixed value so the time row is predictable. The "!!" is
        // needed because the builder returns null when kitchen printing is off.
        val bytes = buildKitchenTicket(shop(9100), items, "A1", "42", "少辣")!!
            .copy(printedAt = "2025-01-01T12:00").toEscPos()
        assertFrame(bytes)
        val dash = "-".repeat(32)
        assertEquals(
            listOf(
                "测试小馆", "厨 房 单", "",
                "桌台/客户" + " ".repeat(21) + "A1",
                "单号" + " ".repeat(26) + "42",
                "时间" + " ".repeat(12) + "2025-01-01T12:00",
                dash, "热菜", "宫保鸡丁 x3", "主食", "米饭 x1", dash,
                "备注：少辣", "", "", "",
            ),
            printed(bytes),
        )
        // Category headers are left-aligned and wrapped in bold on and bold off.
        assertTrue(bytes.has(0x1B, 'a'.code, 0, 0x1B, 'E'.code, 1, "热菜", 0x1B, 'E'.code, 0, 0x0A))
    }

    @Test
    fun groupingSkipsEmptyRowsAndFilesBlankCategoriesUnderOther() {
        val groups = buildKitchenGroups(
            listOf(
                KitchenInputItem("可乐", 1, ""),
                KitchenInputItem(" ", 2, "热菜"),
                KitchenInputItem("鱼香肉丝", 0, "热菜"),
                KitchenInputItem("可乐", 2, " "),
            )
        )
        // Rows with a blank name or zero quantity are dropped. Both "" and " " categories become
        // 其他, so the two 可乐 rows merge into 1 + 2 = 3.
        assertEquals(listOf(KitchenTicketGroup("其他", listOf(KitchenTicketLine("可乐", 3)))), groups)
    }

    @Test
    fun noKitchenTicketWhenKitchenPrintingIsOff() = runBlocking {
        val off = shop(9100).copy(kitchenPrintEnabled = false)
        assertNull(buildKitchenTicket(off, items, "A1"))
        // The sender lambda throws if it is called, so a false result also shows that nothing was
        // sent.
        assertFalse(sendKitchenTicketIfEnabled(off, items, "A1") { _, _, _ -> error("must not send") })
    }

    @Test
    fun sendsDeliverTheBytesToTheListener() = runBlocking {
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val jobs = CompletableFuture.supplyAsync {
            // Exactly two connections are accepted, in order. readBytes returns only when the
            // client closes, so each send must close its socket for the future to finish.
            server.use { s -> List(2) { s.accept().use { it.getInputStream().readBytes() } } }
        }
        val bytes = receipt.toEscPos()
        val result = sendReceiptToPrinter("127.0.0.1", server.localPort, bytes)
        assertEquals(PrinterSendResult(true, "已发送到打印机。"), result)
        assertTrue(sendKitchenTicketIfEnabled(shop(server.localPort), items, "A1", "42"))
        // The timeout makes the test fail instead of hanging when fewer than two jobs arrive.
        val received = jobs.get(10, TimeUnit.SECONDS)
        // The receipt is sent first, so it is the first connection received.
        assertArrayEquals(bytes, received[0])
        assertTrue(printed(received[1]).containsAll(listOf("热菜", "宫保鸡丁 x3", "主食", "米饭 x1")))
    }

    @Test
    fun sendToAClosedPortReportsFailure() = runBlocking {
        // The socket binds a free port and is closed at once, so connecting to that port is
        // expected to be refused.
        val port = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { it.localPort }
        val result = sendReceiptToPrinter("127.0.0.1", port, receipt.toEscPos())
        assertFalse(result.ok)
        // The message is also passed as the assertion text, so a failure shows what was actually
        // returned.
        assertTrue(result.message, result.message.startsWith("发送失败："))
    }
}
