/*
 * Robolectric Compose tests cover the 账本 ledger page: day totals, partial dish and amount refunds,
 * CSV and Excel reports, expenses and shift handover. payOrder seeds cash-paid dine-in orders
 * through the repositories; the UI must then reflect them, and the database or exported bytes are
 * checked against the same paid orders. The CSV test answers the app's system save request itself
 * through Robolectric shadows. The Excel test calls buildReportXlsx directly and unpacks the zip
 * it returns. Prices the assertions rely on are 宫保鸡丁 ¥32.00, 米饭 ¥2.00 and 可乐 ¥6.00.
 */
package com.miriria.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import com.miriria.shared.MemberRepository
import com.miriria.shared.OrderRepository
import com.miriria.shared.OrderServiceType
import com.miriria.shared.PaymentMethod
import com.miriria.shared.PosRepository
import com.miriria.shared.buildReportRange
import com.miriria.shared.buildReportXlsx
import com.miriria.shared.orderNumberSnapshot
import com.miriria.shared.ReportRangeType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class LedgerPageTest {
    @get:Rule(order = 0)
    val fresh = FreshAppProcess()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()


    /** Opens 交接班 until its shift has loaded. */
    private fun openHandover() = compose.openUntilShown("交接班", "当班：", "取消")

    private fun waitGone(text: String) {
        // Matching is by substring, so any node that merely contains the text keeps the wait
        // going.
        compose.waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
    }

    /** Pays a dine-in order for [tableName] in cash, through the repositories on the app's database. */
    private fun payOrder(tableName: String, vararg dishes: String): Long = compose.seed {
        val db = compose.appDatabase()
        val pos = PosRepository(db)
        val orders = OrderRepository(db)
        val table = pos.getTables().first { it.name == tableName }
        val menu = pos.getDishes()
        // Each dish is added by name to the table's order in turn, and checkout then pays the
        // whole order. A name missing from the menu makes first throw.
        dishes.forEach { name -> orders.addDish(OrderServiceType.DINE_IN, table, menu.first { it.name == name }.id) }
        orders.checkout(OrderServiceType.DINE_IN, table.id, PaymentMethod.CASH).orderId
    }

    @Test
    fun twoPaidOrdersShowTheirTotalAndAPartialDishRefundLowersIt() {
        compose.completeOnboarding()
        val first = payOrder("1号桌", "宫保鸡丁", "米饭")
        payOrder("2号桌", "可乐")
        compose.openPage("账本")
        // 1号桌 pays 3200 + 200 = 3400 fen and 2号桌 600, giving two orders and ¥40.00.
        compose.waitForText("当天订单（2）")
        compose.waitForText("¥40.00")
        compose.waitForText("2单")

        // The order row is found by its number snapshot and table name together.
        compose.clickText("${orderNumberSnapshot(first)} · 1号桌", substring = true)
        compose.clickText("退部分菜品")
        // ＋ is the full-width plus sign, and the first one belongs to 宫保鸡丁.
        compose.clickText("＋") // 宫保鸡丁, the order's first dish
        compose.clickText("下一步")
        compose.clickText("下一步")
        compose.clickText("确认退款")
        compose.waitForText("部分退菜登记成功")
        compose.waitForText("退菜 宫保鸡丁 ×1")
        compose.clickText("关闭")
        // Refunding one 宫保鸡丁 takes back 3200 fen, leaving 4000 − 3200 = 800 fen.
        compose.waitForText("部分退款 ¥32.00")
        compose.waitForText("¥8.00") // 净收入 and 结余: 40.00 - 32.00
    }

    @Test
    fun aRefundAboveWhatWasPaidIsRefused() {
        compose.completeOnboarding()
        payOrder("1号桌", "可乐")
        compose.openPage("账本")
        compose.clickText("1号桌", substring = true)
        compose.clickText("退部分金额")
        // A 10 yuan refund on an order that took only 可乐's 6.00 must fail the cap check.
        compose.onNode(hasSetTextAction() and hasText("退款金额（元）")).performTextInput("10")
        compose.clickText("下一步")
        compose.clickText("下一步")
        compose.clickText("确认退款")
        compose.waitForText("累计退款不能超过订单实收金额（已退 ¥0.00，实收 ¥6.00）。")
        // The refused refund must leave refundedTotalFen at 0 in the database.
        runBlocking { assertEquals(0L, compose.appDatabase().orderDao().getPaidOrders(Long.MIN_VALUE, Long.MAX_VALUE).single().refundedTotalFen) }
    }

    @Test
    fun csvExportHandsTheSaverAFileWithTheOrders() {
        compose.completeOnboarding()
        payOrder("1号桌", "宫保鸡丁")
        payOrder("2号桌", "可乐")
        compose.openPage("账本")
        compose.clickText("经营报表")
        compose.clickText("导出CSV")

        // AndroidReportFileSaver asks the system for a place to save; answer with a test document.
        val shadow = shadowOf(compose.activity)
        // Waits until the app has started the save activity before taking it from the shadow's
        // queue.
        compose.waitFor { shadow.peekNextStartedActivityForResult() != null }
        val request = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        val uri = Uri.parse("content://ledger.test/report.csv")
        val written = ByteArrayOutputStream()
        // The registered stream captures whatever the app writes to the uri once it gets it back
        // as the picker's result.
        shadowOf(compose.activity.contentResolver).registerOutputStream(uri, written)
        shadow.receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForText("报表已保存：")

        // Lines end in CRLF; only lines starting with # are order rows, and each is split on
        // commas.
        val rows = written.toByteArray().decodeToString().split("\r\n").filter { it.startsWith("#") }.map { it.split(",") }
        val paid = runBlocking { compose.appDatabase().orderDao().getPaidOrders(Long.MIN_VALUE, Long.MAX_VALUE) }
        // Column 0 must hold the order number and column 8 the amount in yuan, turned into fen, so
        // 32.00 becomes 3200. The rows must follow the order of getPaidOrders.
        assertEquals(paid.map { orderNumberSnapshot(it.id) to it.finalAmountFen }, rows.map { it[0] to (it[8].toDouble() * 100).toLong() })
    }

    @Test
    fun excelReportIsAWorkbookWithTheOrderRows() {
        compose.completeOnboarding()
        val id = payOrder("1号桌", "宫保鸡丁")
        val db = compose.appDatabase()
        val range = buildReportRange(ReportRangeType.TODAY)
        val bytes = runBlocking {
            val orders = OrderRepository(db)
            // Builds today's report straight from the repositories, with the two 0L arguments
            // passed as they stand.
            buildReportXlsx("店", range, 0L, orders.getPaidOrdersInRange(range.startAt, range.endAt), orders.getDishSalesRanking(range.startAt, range.endAt), orders.observeLedgerRange(range.startAt, range.endAt).first(), 0L)
        }
        val parts = mutableMapOf<String, ByteArray>()
        // Reads every zip entry into a map from entry name to its bytes.
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip -> generateSequence { zip.nextEntry }.forEach { parts[it.name] = zip.readBytes() } }
        // The workbook must have exactly these five parts.
        assertEquals(setOf("[Content_Types].xml", "_rels/.rels", "xl/workbook.xml", "xl/_rels/workbook.xml.rels", "xl/worksheets/sheet1.xml"), parts.keys)
        // Every part is well-formed XML; the sheet holds the order's row with its amount as a number.
        val docs = parts.mapValues { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ByteArrayInputStream(it.value)) }
        val rows = docs.getValue("xl/worksheets/sheet1.xml").getElementsByTagName("row")
        // Exactly one row's text must begin with the order's number.
        val orderRow = (0 until rows.length).map { rows.item(it) }.single { it.textContent.startsWith(orderNumberSnapshot(id)) }
        assertTrue(orderRow.textContent.contains("32.00"))
    }

    @Test
    fun anExpenseAddedAndDeletedChangesTheDaysNet() {
        compose.completeOnboarding()
        payOrder("1号桌", "可乐")
        compose.seed {
            val members = MemberRepository(compose.appDatabase())
            // The 50 yuan WeChat top-up shows on the ledger, yet 结余 below is 6.00 − 2.00, so it
            // stays out of that figure.
            members.topUp(members.save(null, "张三", "13800000001", "", "").id, "50", PaymentMethod.WECHAT, "", "TOPUP-1")
        }
        compose.openPage("账本")
        compose.waitForText("¥6.00")
        compose.waitForText("¥50.00") // 会员充值 by WeChat and 储值净增
        compose.clickText("支出记录")
        compose.clickText("登记支出")
        // A 2 yuan expense is saved with nothing else chosen, and 食材采购 then appears on the ledger.
        compose.onNode(hasSetTextAction() and hasText("金额")).performTextInput("2")
        compose.clickText("保存")
        compose.waitForText("¥2.00")
        compose.clickText("返回账本")
        compose.waitForText("¥4.00") // 结余: 6.00 - 2.00
        compose.waitForText("食材采购")

        compose.clickText("支出记录")
        compose.clickText("删除")
        // The second 删除, picked with last, confirms the deletion.
        compose.clickText("删除", last = true)
        // With the expense gone, ¥2.00 leaves the list, and 结余 goes back to ¥6.00 with ¥4.00 gone.
        waitGone("¥2.00")
        compose.clickText("返回账本")
        compose.waitForText("¥6.00")
        waitGone("¥4.00")
    }

    @Test
    fun aShiftHandedOverShowsInTheHistory() {
        compose.completeOnboarding()
        compose.openPage("账本")
        openHandover()
        // Records a counted cash of 100 yuan in a field that may be left empty.
        compose.onNode(hasSetTextAction() and hasText("实点现金(元，可不填)")).performTextInput("100")
        compose.clickText("结束当班")
        compose.waitForText("交接完成")
        compose.clickText("完成")
        // History is opened until an entry containing 下班 and a space appears; clicking it must
        // show the recorded ¥100.00.
        compose.openUntilShown("历史交班", "下班 ", "关闭")
        compose.clickText("下班 ", substring = true)
        compose.waitForText("实点现金")
        compose.waitForText("¥100.00")
    }
}
