/*
 * Tests the combo DAO on a temp database built like the app's. A combo is inserted with two item
 * lines, its lines are replaced as a whole, it is renamed, and then it is deleted together with
 * its items. Each test instance opens its own database, which @After closes.
 */
package com.miriria.shared

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComboDaoTest {
    private val db = openGuestTestDatabase()
    private val dao = db.comboDao()

    @After
    fun close() = db.close()

    @Test
    fun comboItemsAreReplacedAndDeletedWithTheCombo() = runBlocking {
        val id = dao.insertComboWithItems(ComboDefEntity(name = "双人餐", createdAt = 0L, updatedAt = 0L), listOf(ComboItemInput(1L, 2), ComboItemInput(2L, 1)))
        dao.replaceComboItems(id, listOf(ComboItemInput(3L, 4)))
        // Replacement leaves only the new line (dish 3, quantity 4), so the two original lines are
        // gone rather than merged.
        assertEquals(listOf(3L to 4), dao.getComboItems(id).map { it.dishId to it.quantity })

        assertEquals(1, dao.updateComboDef(id, "情侣餐", 5L))
        assertEquals("情侣餐", dao.getComboDef(id)?.name)
        assertEquals(1, dao.deleteComboWithItems(id))
        assertEquals(emptyList<ComboItemEntity>(), dao.getComboItems(id))
        // Update reports the number of changed rows, 1 before the delete and 0 once the combo row
        // is gone.
        assertEquals(0, dao.updateComboDef(id, "无", 6L))
    }
}
