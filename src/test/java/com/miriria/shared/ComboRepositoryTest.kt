/*
 * Tests ComboRepository together with OrderRepository on a seeded temp database. A combo is saved,
 * then added to the first table's order, where it becomes ordinary order lines per dish. Adding it
 * again is refused once one of its dishes is marked sold out. Each test instance owns its
 * database, which @After closes.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComboRepositoryTest {
    private val db = openGuestTestDatabase()
    private val pos = PosRepository(db)
    private val combos = ComboRepository(db)
    private val orders = OrderRepository(db)

    @After
    fun close() = db.close()

    @Test
    fun comboIsSavedAndAddedToATableOrder() = runBlocking {
        pos.initializeIfNeeded(AppConfig(BusinessMode.DINE_IN, memberEnabled = true))
        // Two 宫保鸡丁 and one 可乐 from the seed menu.
        val comboId = combos.createCombo(" 双人餐 ", listOf(ComboItemInput(1L, 2), ComboItemInput(5L, 1)))
        // The name was passed with surrounding spaces and is stored trimmed.
        assertEquals(listOf("双人餐"), combos.observeCombos().first().map { it.name })

        val table = pos.getTables().first()
        orders.addCombo(OrderServiceType.DINE_IN, table, comboId)
        val order = orders.observeOpenOrders().first().single()
        // The combo expands into one order line per dish, carrying the combo's quantities: two of
        // dish 1 and one of dish 5.
        assertEquals(listOf(1L to 2, 5L to 1), orders.observeOrderItems(order.id).first().map { it.dishId to it.quantity })

        // Marks dish 5 sold out. From then on the whole combo is refused, and the error names the
        // sold-out dish.
        pos.updateDish(pos.getDishes().single { it.id == 5L }, soldOut = true)
        val error = assertThrows(IllegalArgumentException::class.java) {
            runBlocking { orders.addCombo(OrderServiceType.DINE_IN, table, comboId) }
        }
        assertEquals("这个套餐里有菜卖完了（「可乐」），暂时点不了。", error.message)
    }
}
