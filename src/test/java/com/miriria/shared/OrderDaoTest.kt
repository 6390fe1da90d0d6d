/*
 * Tests OrderDao directly on a temp database. Dishes go onto an open order identified by a key
 * string such as "TABLE:5", the order is settled with split payments, and then refunds run until
 * nothing is left. paidTableOrder builds the shared starting point: a settled 5200-fen table
 * order. Settling releases the key, so no open order remains for that table.
 */
package com.miriria.shared

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderDaoTest {
    private val db = openGuestTestDatabase()
    private val dao = db.orderDao()
    /**
     * The dish entities are built in memory with fixed ids and prices and passed by value to
     * addDish.
     */
    private val rice = DishEntity(id = 1, categoryId = 1, name = "米饭", priceCents = 200, sortOrder = 0)
    private val fish = DishEntity(id = 2, categoryId = 1, name = "酸菜鱼", priceCents = 4_800, sortOrder = 1)

    @After
    fun close() = db.close()

    /** Table A5 gets rice twice and one fish (5200), then is paid 2600 cash + 2600 WeChat. */
    private suspend fun paidTableOrder(): PosOrderEntity {
        // The same key and the same dish add up to one line with quantity 2, not two separate
        // lines.
        dao.addDish("TABLE:5", OrderServiceType.DINE_IN, 5L, "A5", rice, "主食", 1_000L)
        dao.addDish("TABLE:5", OrderServiceType.DINE_IN, 5L, "A5", rice, "主食", 1_001L)
        val order = dao.addDish("TABLE:5", OrderServiceType.DINE_IN, 5L, "A5", fish, "热菜", 1_002L)
        assertEquals(
            listOf("米饭" to 2, "酸菜鱼" to 1),
            dao.getOrderItems(order.id).map { it.dishNameSnapshot to it.quantity },
        )
        // The split amounts add up to the order total: 2 × 200 + 4800 = 5200, split 2600 + 2600.
        val result = dao.settle(
            "TABLE:5", PaymentMethod.CASH, 2_000L, null, false, false, CheckoutAdjustmentInput(), null, 0L,
            listOf(PaymentSplit(PaymentMethod.CASH, 2_600L), PaymentSplit(PaymentMethod.WECHAT, 2_600L)),
        )
        assertEquals(5_200L, result.finalAmountFen)
        return order
    }

    @Test
    fun openOrderGetsDishesAndIsSettledWithPayments() = runBlocking {
        val order = paidTableOrder()
        val paid = requireNotNull(dao.getOrderById(order.id))
        // Two payment methods give the order an overall method of MIXED.
        assertEquals(listOf("PAID", "MIXED"), listOf(paid.status, paid.paymentMethod))
        // The table's key is released, so the table has no open order any more.
        assertNull(dao.getOpenOrder("TABLE:5"))
        assertEquals(
            listOf("CASH" to 2_600L, "WECHAT" to 2_600L),
            dao.getOrderPayments(order.id).map { it.paymentMethod to it.amountFen },
        )
    }

    @Test
    fun refundsSplitAcrossChannelsUntilFullyRefunded() = runBlocking {
        val order = paidTableOrder()
        // The first refund asks for 2000 of the 5200, which leaves the order PARTIALLY_REFUNDED.
        val first = dao.refundPaidOrder(order.id, RefundReason.DISH_PROBLEM, "", 3_000L, requestedAmountFen = 2_000L)
        assertEquals(2_000L, (first as OrderRefundResult.Refunded).refund.refundAmountFen)
        assertEquals("PARTIALLY_REFUNDED", dao.getOrderById(order.id)?.status)

        // No amount refunds the remaining 3200.
        val rest = dao.refundPaidOrder(order.id, RefundReason.CUSTOMER_CANCELLED, "", 4_000L)
        // Without a requested amount the remaining 5200 - 2000 = 3200 is refunded as refund number
        // 2, and the order becomes REFUNDED.
        assertEquals(2, (rest as OrderRefundResult.Refunded).refund.sequenceNo)
        assertEquals(5_200L, dao.sumRefundedForOrder(order.id))
        assertEquals("REFUNDED", dao.getOrderById(order.id)?.status)
        // Once the full 5200 has been refunded, any further request returns AlreadyRefunded.
        assertEquals(
            OrderRefundResult.AlreadyRefunded,
            dao.refundPaidOrder(order.id, RefundReason.OTHER, "再退", 5_000L),
        )
    }

    @Test
    fun reducingTheLastItemDeletesTheOpenOrder() = runBlocking {
        // A quick order gets its own key and no table id or table name.
        val order = dao.addDish("QUICK:1", OrderServiceType.QUICK, null, null, fish, "热菜", 1_000L)
        val item = dao.getOrderItems(order.id).single()
        // Reducing the only line from quantity 1 to 0 deletes the whole open order, not just the
        // line.
        dao.reduceItem("QUICK:1", order.id, item.id, 1_100L)
        assertNull(dao.getOrderById(order.id))
    }
}
