/*
 * Tests filterCashierDishes on three fixed dishes, combining a category filter with a query
 * matched against dish names and their pinyin initials.
 */
package com.miriria.shared

import org.junit.Assert.assertEquals
import org.junit.Test

class DishSearchTest {
    private val dishes = listOf(
        CashierDish(1L, 1L, "热菜", "宫保鸡丁", 2_800L, soldOut = false, sortOrder = 1),
        CashierDish(2L, 1L, "热菜", "鱼香肉丝", 2_600L, soldOut = false, sortOrder = 2),
        CashierDish(3L, 2L, "饮料", "可乐 330ml", 300L, soldOut = true, sortOrder = 3),
    )

    @Test
    fun dishesAreFoundByCategoryNameAndPinyinInitials() {
        // A blank query falls back to the category filter, and the sold-out dish is still listed.
        assertEquals(listOf(3L), filterCashierDishes(dishes, 2L, " ").map { it.id })
        // A non-blank query finds dish 1 although category 2 is selected, so the search is not
        // limited to that category.
        assertEquals(listOf(1L), filterCashierDishes(dishes, 2L, "GBJD").map { it.id })
        assertEquals(listOf(2L), filterCashierDishes(dishes, null, "yx").map { it.id })
        // Initials and the digits in the name can be combined in one query.
        assertEquals(listOf(3L), filterCashierDishes(dishes, null, "kl330").map { it.id })
    }
}
