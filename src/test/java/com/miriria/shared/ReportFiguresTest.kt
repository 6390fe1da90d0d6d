/*
 * Builds report figures from real orders and checks the ledger totals and the CSV export. Orders
 * are paid through payQuickOrder, or through PosRepository and OrderRepository, and then read back
 * over the TODAY range from buildReportRange. buildReportCsv returns bytes, which the tests decode
 * and split on CRLF into lines.
 */
package com.miriria.shared

import kotlin.time.Clock
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportFiguresTest {
    private val db = openGuestTestDatabase()

    @After
    fun close() = db.close()

    @Test
    fun reportFiguresForADayWithOrders() = runBlocking {
        // Two paid orders: 3 000 fen in cash and 2 000 fen by WeChat.
        payQuickOrder(db, 3_000L, method = PaymentMethod.CASH)
        payQuickOrder(db, 2_000L, method = PaymentMethod.WECHAT)
        val expenses = ExpenseRepository(db)
        // A 10-yuan expense is dated on the current device date, so it falls inside the expense
        // dates of the TODAY range.
        expenses.save(null, ExpenseCategory.UTILITIES, "10", currentDeviceDate().toString(), "")

        val orders = OrderRepository(db)
        val range = buildReportRange(ReportRangeType.TODAY)
        val ledger = orders.observeLedgerRange(range.startAt, range.endAt).first()
        // Revenue is 3 000 + 2 000 = 5 000 fen over 2 orders.
        assertEquals(5_000L to 2L, ledger.revenueFen to ledger.orderCount)

        val csv = buildReportCsv(
            "测试店", range, Clock.System.now().toEpochMilliseconds(),
            orders.getPaidOrdersInRange(range.startAt, range.endAt),
            orders.getDishSalesRanking(range.startAt, range.endAt),
            ledger,
            expenses.getTotalForRange(range.expenseStartDate, range.expenseEndDate),
        ).decodeToString().split("\r\n")
        // Exactly two lines of the output start with #.
        assertEquals(2, csv.count { it.startsWith("#") })
        // Worked figures: revenue 50.00; average per order 5 000 / 2 = 2 500 fen, shown as 25.00;
        // expenses 10.00; balance 50.00 − 10.00 = 40.00; net cash 30.00 and net WeChat 20.00.
        assertTrue(csv.containsAll(listOf("营业收入(元),50.00", "单均消费(元),25.00", "支出总额(元),10.00", "结余(元),40.00", "现金收款净额(元),30.00", "微信收款净额(元),20.00")))
    }

    @Test
    fun aTableNameWithACommaStaysInItsColumn() = runBlocking {
        val pos = PosRepository(db)
        pos.initializeIfNeeded(AppConfig(BusinessMode.DINE_IN, memberEnabled = false))
        // The table name contains a comma, which the CSV must keep inside a single field.
        val tableId = pos.addTable("大厅,1号", 4)
        val table = pos.getTables().single { it.id == tableId }
        val orders = OrderRepository(db)
        // One dish is ordered at the table and checked out in cash, so one paid order carries the
        // table's name.
        orders.addDish(OrderServiceType.DINE_IN, table, pos.getDishes().first().id)
        orders.checkout(OrderServiceType.DINE_IN, tableId, PaymentMethod.CASH)

        val range = buildReportRange(ReportRangeType.TODAY)
        val csv = buildReportCsv(
            "测试店", range, Clock.System.now().toEpochMilliseconds(),
            orders.getPaidOrdersInRange(range.startAt, range.endAt), emptyList(), orders.observeLedgerRange(range.startAt, range.endAt).first(), 0L,
        ).decodeToString().split("\r\n")
        val row = csv.single { "大厅" in it }
        // The name is wrapped in double quotes, so its comma does not split the field; the row is
        // passed as the assertion message so a failure prints it.
        assertTrue(row, row.contains(",桌台,\"大厅,1号\",1,"))
    }
}
