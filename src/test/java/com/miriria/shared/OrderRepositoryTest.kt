/*
 * Tests OrderRepository on a database seeded for dine-in with members enabled. It adds, reduces,
 * removes and restores items on table orders, numbers and pays quick orders, and settles with a
 * discount and split payments. It refunds paid orders by amount or by item lines, and checks that
 * writes are refused under a read-only guard. A fake OwnerOperationLogger collects
 * sensitive-operation records into logged, so tests can check what a checkout adjustment logs.
 * @Before seeds the menu and tables that every test relies on.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderRepositoryTest {
    private val db = openGuestTestDatabase()
    private val pos = PosRepository(db)
    /**
     * Records collect in this list in call order for the whole test. One test filters it by
     * operation.
     */
    private val logged = mutableListOf<OwnerOperationRecord>()
    private val orders = OrderRepository(
        db,
        operationLogger = object : OwnerOperationLogger {
            override suspend fun record(record: OwnerOperationRecord) {
                logged += record
            }
        },
    )

    // The seed menu: 1 宫保鸡丁 28.00, 3 蛋炒饭 12.00, 4 米饭 2.00, 5 可乐 3.00; tables 1号桌..4号桌.
    @Before
    fun seed() = runBlocking { pos.initializeIfNeeded(AppConfig(BusinessMode.DINE_IN, memberEnabled = true)) }

    @After
    fun close() = db.close()

    @Test
    fun tableOrderIsReducedRestoredAndSettledWithSplitPaymentsAndAdjustment() = runBlocking {
        val table = pos.getTables().first()
        // Dish 1 twice and dish 4 once: 2 × 2800 + 200 = 5800 on one open order.
        listOf(1L, 1L, 4L).forEach { orders.addDish(OrderServiceType.DINE_IN, table, it) }
        val order = orders.observeOpenOrders().first().single()
        val items = orders.observeOrderItems(order.id).first()
        val chicken = items.single { it.dishId == 1L }
        val rice = items.single { it.dishId == 4L }
        assertEquals(2, chicken.quantity)

        // Reducing takes chicken from 2 to 1, and removing drops the rice line entirely.
        orders.reduceItem(OrderServiceType.DINE_IN, table.id, order.id, chicken.id)
        orders.removeItem(OrderServiceType.DINE_IN, table.id, order.id, rice.id)
        assertEquals(listOf(1L to 1), orders.observeOrderItems(order.id).first().map { it.dishId to it.quantity })
        // Undo puts the rice back on the same open order and returns that order's id.
        val restoredId = orders.undoRemoveItem(
            RemovedOrderItemUndo(OrderServiceType.DINE_IN, table.id, table.name, null, order.id, "", null, 1000, rice),
        )
        assertEquals(order.id, restoredId)
        // After the undo the total is 2800 + 200 = 3000.
        assertEquals(listOf(OpenOrderTotal(order.id, 3_000L)), orders.observeOpenOrderTotals().first())

        // A 1000-fen adjustment takes the 3000 down to 2000, which the two splits cover as 1500 +
        // 500.
        val result = orders.checkout(
            OrderServiceType.DINE_IN, table.id, PaymentMethod.CASH,
            checkoutAdjustment = CheckoutAdjustmentInput(1_000L, CheckoutAdjustmentReason.REGULAR_CUSTOMER, " 熟客 "),
            splits = listOf(PaymentSplit(PaymentMethod.CASH, 1_500L), PaymentSplit(PaymentMethod.WECHAT, 500L)),
        )
        assertEquals(2_000L, result.finalAmountFen)
        val paid = orders.observePaidOrder(result.orderId).first()!!
        // Two channels make the method MIXED, and the note is stored without its surrounding
        // spaces.
        assertEquals(listOf("MIXED", "熟客"), listOf(paid.paymentMethod, paid.checkoutAdjustmentNote))
        assertFalse(orders.hasOpenOrderForTable(table.id))
        val adjustmentLog = logged.single { it.operation == SensitiveOperation.CHECKOUT_ADJUSTMENT }
        assertEquals(1_000L, adjustmentLog.amountFen)
        // The logged reason is the label of REGULAR_CUSTOMER, not the free-text note.
        assertEquals("老客户照顾", adjustmentLog.reason)
    }

    @Test
    fun quickOrdersAreNumberedAndPaidOneByOne() = runBlocking {
        val first = orders.createQuickOrder()
        val second = orders.createQuickOrder()
        // Quick-order numbers run in creation order and are padded to three digits.
        assertEquals(listOf("快速单001号", "快速单002号"), listOf(first.quickOrderNumber, second.quickOrderNumber))

        orders.addDish(OrderServiceType.QUICK, null, 3L, second.quickOrderNumber)
        // Only the second quick order is paid, 1200 for dish 3, so the first stays open.
        val result = orders.checkout(OrderServiceType.QUICK, null, PaymentMethod.ALIPAY, quickOrderNumber = second.quickOrderNumber)

        assertEquals(1_200L, result.finalAmountFen)
        assertEquals(listOf(first.id), orders.observeOpenQuickOrders().first().map { it.id })
    }

    @Test
    fun partialRefundByItemsLeavesTheRestPaid() = runBlocking {
        val number = orders.createQuickOrder().quickOrderNumber
        orders.addDish(OrderServiceType.QUICK, null, 1L, number)
        orders.addDish(OrderServiceType.QUICK, null, 5L, number)
        // Dish 1 plus dish 5 gives a paid total of 2800 + 300 = 3100.
        val paid = orders.checkout(OrderServiceType.QUICK, null, PaymentMethod.CASH, quickOrderNumber = number)
        val cola = orders.observeOrderItems(paid.orderId).first().single { it.dishId == 5L }
        // One cola at its unit price is the only refunded line, carried as JSON.
        val lines = listOf(RefundedItemLine(cola.id, cola.dishNameSnapshot, cola.unitPriceFen, 1))

        val refunded = orders.refundOrder(
            paid.orderId, RefundReason.DISH_PROBLEM, "可乐没气",
            requestedAmountFen = 300L, refundType = "PARTIAL_ITEM", refundItemsJson = encodeRefundItemsJson(lines),
        )

        assertEquals(300L, (refunded as OrderRefundResult.Refunded).refund.refundAmountFen)
        val summary = orders.observePaidOrder(paid.orderId).first()!!
        // Refunding 300 of 3100 leaves the order PARTIALLY_REFUNDED with 300 refunded.
        assertEquals("PARTIALLY_REFUNDED" to 300L, summary.status to summary.refundedTotalFen)
        assertEquals(lines, decodeRefundItemsJson(summary.refundItemsJson))
        // Only 28.00 is left to refund.
        val tooMuch = orders.refundOrder(paid.orderId, RefundReason.DISH_PROBLEM, "", requestedAmountFen = 2_900L)
        // 300 + 2900 = 3200 exceeds the 3100 paid, so the refund is refused with the amounts shown
        // in the message.
        assertEquals(
            OrderRefundResult.ValidationError("累计退款不能超过订单实收金额（已退 ¥3.00，实收 ¥31.00）。"),
            tooMuch,
        )
    }

    @Test
    fun aDishRefundedBeforeIsNotOfferedAgainAfterAnotherRefund() = runBlocking {
        val number = orders.createQuickOrder().quickOrderNumber
        // Two of dish 1 and one of dish 5 on one quick order, paid in cash.
        listOf(1L, 1L, 5L).forEach { orders.addDish(OrderServiceType.QUICK, null, it, number) }
        val paid = orders.checkout(OrderServiceType.QUICK, null, PaymentMethod.CASH, quickOrderNumber = number)
        val items = orders.observeOrderItems(paid.orderId).first()
        // Two separate item refunds, the cola first and then one chicken.
        listOf(items.single { it.dishId == 5L }, items.single { it.dishId == 1L }).forEach { item ->
            val lines = listOf(RefundedItemLine(item.id, item.dishNameSnapshot, item.unitPriceFen, 1))
            orders.refundOrder(paid.orderId, RefundReason.DISH_PROBLEM, "", requestedAmountFen = item.unitPriceFen, refundType = "PARTIAL_ITEM", refundItemsJson = encodeRefundItemsJson(lines))
        }

        // The dish picker offers each dish's ordered quantity less what all the refunds took.
        val refunded = orders.observeRefundedItems(paid.orderId).first().associate { it.itemId to it.quantity }
        // Refunded quantities add up across refunds: chicken 2 - 1 = 1 and cola 1 - 1 = 0.
        assertEquals(listOf(1L to 1, 5L to 0), items.map { it.dishId to it.quantity - (refunded[it.id] ?: 0) })
    }

    @Test
    fun orderSideWritesAreRefusedWhileReadOnly() = runBlocking {
        // Each block runs on a repository built with readOnlyWriteGuard and must throw
        // ReadOnlyModeException.
        fun refused(write: suspend () -> Unit) {
            assertThrows(ReadOnlyModeException::class.java) { runBlocking { write() } }
        }
        refused { PosRepository(db, readOnlyWriteGuard).addDish(1L, "凉皮", 800L) }
        refused { PosRepository(db, readOnlyWriteGuard).addTable("5号桌", 4) }
        refused { OrderRepository(db, readOnlyWriteGuard).createQuickOrder() }
        refused { OrderRepository(db, readOnlyWriteGuard).addDish(OrderServiceType.DINE_IN, pos.getTables().first(), 1L) }
        refused { ComboRepository(db, readOnlyWriteGuard).createCombo("双人餐", listOf(ComboItemInput(1L, 1))) }

        // The seeded dish count and the empty open-order list show that none of the refused writes
        // changed anything.
        assertEquals(5, pos.getDishes().size)
        assertEquals(emptyList<PosOrderEntity>(), orders.observeOpenOrders().first())
    }
}
