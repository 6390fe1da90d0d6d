/*
 * Checks PosDao directly on a guest test database: shop settings and metadata each keep one row
 * that later saves overwrite, and dishes come back ordered by their sort order, with the next dish
 * sort order one past the highest in use.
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
class PosDaoTest {
    private val db = openGuestTestDatabase()
    private val dao = db.posDao()

    @After
    fun close() = db.close()

    @Test
    fun shopSettingsAndMetadataAreSavedOverTheOldRow() = runBlocking {
        // A fresh database holds no settings row.
        assertNull(dao.getShopSettings())
        dao.saveShopSettings(ShopSettingsEntity(shopName = "小馆", phoneNumber = "010-1", businessMode = "DINE_IN", memberEnabled = true))
        // Saving a copy of the loaded row with a changed printer field replaces the row; the shop
        // name from the first save survives.
        dao.saveShopSettings(requireNotNull(dao.getShopSettings()).copy(printerIp = "192.168.1.9"))
        val settings = requireNotNull(dao.getShopSettings())
        assertEquals(listOf("小馆", "192.168.1.9"), listOf(settings.shopName, settings.printerIp))

        dao.saveMetadata(AppMetadataEntity("last_operator", "1"))
        // A second save under the same key overwrites the value instead of adding a row, and
        // metadataCount confirms a single row.
        dao.saveMetadata(AppMetadataEntity("last_operator", "2"))
        assertEquals("2", dao.getMetadata("last_operator")?.value)
        assertEquals(1, dao.metadataCount("last_operator"))
        // An unknown key gives null.
        assertNull(dao.getMetadata("missing"))
    }

    @Test
    fun dishesAreListedInSortOrderUnderTheirCategory() = runBlocking {
        // nextCategorySortOrder supplies the sort order for the new category.
        val categoryId = dao.insertCategory(DishCategoryEntity(name = "热菜", sortOrder = dao.nextCategorySortOrder()))
        dao.insertDish(DishEntity(categoryId = categoryId, name = "酸菜鱼", priceCents = 4_800, sortOrder = 2))
        // The dishes are inserted out of order (sort order 2, then 1), so the listing has to sort
        // by sortOrder rather than by insertion.
        dao.insertDish(DishEntity(categoryId = categoryId, name = "回锅肉", priceCents = 3_200, sortOrder = 1))
        assertEquals(listOf("回锅肉", "酸菜鱼"), dao.getDishes().map { it.name })
        assertEquals(2, dao.countDishesInCategory(categoryId))
        // With sort orders 1 and 2 in use, the next dish sort order is 3.
        assertEquals(3, dao.nextDishSortOrder())
    }
}
