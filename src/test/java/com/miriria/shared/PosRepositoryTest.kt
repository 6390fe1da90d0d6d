/*
 * Tests PosRepository on a guest test database: first setup with an industry preset, and adding
 * categories, dishes and tables with name trimming and a duplicate-name check.
 */
package com.miriria.shared

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PosRepositoryTest {
    private val db = openGuestTestDatabase()
    private val pos = PosRepository(db)

    @After
    fun close() = db.close()

    @Test
    fun firstSetupWithIndustryPresetReplacesTheDemoMenu() = runBlocking {
        // completeFirstSetup returns the number of preset products it added, here 12 for the
        // haircut preset.
        val added = pos.completeFirstSetup(AppConfig(BusinessMode.FAST_FOOD, memberEnabled = true), "haircut")

        assertEquals(12, added)
        // Only the preset's six categories remain, so the demo menu has been replaced.
        assertEquals(listOf("剪发", "烫发", "染发", "护理", "会员卡项", "其他"), pos.getCategories().map { it.name })
        assertEquals(12, pos.getDishes().size)
        // Prices are held in fen: 4 500 is 45.00 yuan.
        assertEquals(4_500L, pos.getDishes().single { it.name == "女士剪发" }.priceCents)
        // The chosen preset key is stored in app metadata under META_INDUSTRY_TEMPLATE.
        assertEquals("haircut", pos.getAppMeta(META_INDUSTRY_TEMPLATE))
        assertEquals("FAST_FOOD", pos.getShopSettings()?.businessMode)
        // The notice contains the preset's display name and the count that setup returned.
        assertEquals(
            "已经帮你放了 「理发」的 12 个示例商品，价格全是我们编的，只是给你打个样。\n\n" +
                "请先到「设置 → 商品管理」把它们改成你自己店里的名字和价格，再开始收银。",
            buildFirstSetupNotice("haircut", added),
        )
        // Importing the same preset again adds nothing.
        assertEquals(0, pos.importIndustryProducts(INDUSTRY_PRESETS.first { it.key == "haircut" }))
    }

    @Test
    fun dishAndTableAreAdded() = runBlocking<Unit> {
        // The dine-in setup is initialized before anything is added.
        pos.initializeIfNeeded(AppConfig(BusinessMode.DINE_IN, memberEnabled = true))
        val categoryId = pos.addCategory("凉菜")
        // Spaces around the dish name are trimmed when it is saved.
        val dishId = pos.addDish(categoryId, " 拍黄瓜 ", 1_200L)
        val tableId = pos.addTable("5号桌", 2)

        assertEquals("拍黄瓜" to 1_200L, pos.getDishes().single { it.id == dishId }.let { it.name to it.priceCents })
        // The new table is placed in section id 1.
        assertEquals(1L, pos.getTables().single { it.id == tableId }.sectionId)
        // Names are compared after trimming, so " 5号桌" collides with the existing table and throws
        // IllegalArgumentException; assertThrows takes a plain lambda, hence the inner
        // runBlocking.
        val error = assertThrows(IllegalArgumentException::class.java) { runBlocking { pos.addTable(" 5号桌", 4) } }
        assertEquals("已存在同名桌台。", error.message)
    }
}
