/*
 * Robolectric Compose tests cover 设置 sections: adding a dish, deleting a category, members with
 * top-ups, and cashier accounts with PIN switching. openSettings finishes onboarding and opens one
 * section. Each change is checked by polling the database through runBlocking or by the text shown
 * afterwards.
 */
package com.miriria.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import com.miriria.shared.OperatorEntity
import com.miriria.shared.PosRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class SettingsPageTest {
    @get:Rule(order = 0)
    val freshProcess = FreshAppProcess()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()


    /**
     * performTextInput adds to the field's current text.
     */
    private fun type(label: String, text: String) {
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
    }

    private fun openSettings(section: String) {
        compose.completeOnboarding()
        compose.openPage("设置")
        compose.clickText(section)
    }

    @Test
    fun dishAddedInSettingsShowsOnTheCashierPage() {
        openSettings("商品管理")
        compose.clickText("新增商品")
        type("商品名称", "酸辣土豆丝")
        type("价格（元）", "18")
        compose.clickText("保存")
        // Polls until the database has the dish at 18 yuan, which is 1800 in priceCents, before
        // leaving the page.
        compose.waitFor {
            runBlocking { PosRepository(compose.appDatabase()).getDishes() }.any { it.name == "酸辣土豆丝" && it.priceCents == 1800L }
        }
        compose.openPage("收银")
        compose.clickText("1号桌")
        compose.waitForText("返回桌台")
        // The new dish must appear on the menu of a freshly opened table.
        compose.waitForText("酸辣土豆丝")
    }

    @Test
    fun categoryWithDishesIsNotDeleted() {
        openSettings("商品管理")
        // The first delete button belongs to the first category, 热菜, which holds dishes.
        compose.clickText("删除")
        compose.clickText("确认删除")
        // The delete must be refused while the category holds dishes, and 热菜 must still exist
        // afterwards.
        compose.waitForText("该分类下还有商品，请先修改或删除这些商品。")
        runBlocking { assertTrue(PosRepository(compose.appDatabase()).getCategories().any { it.name == "热菜" }) }
    }

    @Test
    fun memberCreatedAndToppedUpShowsItsBalance() {
        openSettings("店铺与经营")
        compose.clickText("启用会员储值")
        // The member pages are opened only after the stored-value switch has reached the database.
        compose.waitFor {
            runBlocking { PosRepository(compose.appDatabase()).getShopSettings() }?.storedValueEnabled == true
        }
        compose.clickText("会员管理")
        compose.clickText("新增")
        type("会员姓名", "李雷")
        type("联系电话", "13900002222")
        compose.clickText("保存")
        compose.waitForText("李雷 · 13900002222")
        compose.waitForText("零消费")
        compose.waitForText("会员 1 人")
        compose.clickText("充值")
        type("充值金额（元）", "100")
        compose.clickText("确认充值")
        // A top-up needs a second confirmation that the money was received; the balance then reads
        // ¥100.00 both in the message and in the list.
        compose.clickText("确认已实际收款")
        compose.waitForText("充值登记成功，当前余额¥100.00。")
        compose.clickText("知道了")
        compose.waitForText("余额 ¥100.00")
    }

    @Test
    fun addedEmployeeCanBeSwitchedToWithThePin() {
        openSettings("店铺与经营")
        compose.clickText("管理员工")
        compose.clickText("新增收银员")
        type("姓名*", "小王")
        type("PIN（6 位数字）", "246810")
        // inDialog picks the employee dialog's 保存.
        compose.clickText("保存", inDialog = true)
        compose.waitForText("小王")
        compose.clickText("关闭")
        // Opens the operator picker from the 当前： label until 小王 is listed.
        compose.openUntilShown("当前：", "小王", "取消", substring = true)
        compose.clickText("小王", inDialog = true)
        type("小王 的 PIN", "246810")
        compose.clickText("确认")
        compose.waitForText("当前：小王")
    }

    @Test
    fun signedInCashierCannotManageEmployees() {
        openSettings("店铺与经营")
        // Inserts a CASHIER operator directly into the DAO; after switching to it with its PIN,
        // 管理员工 must be hidden.
        compose.seed { compose.appDatabase().operatorDao().insert(OperatorEntity(name = "小王", role = "CASHIER", pin = "246810", createdAt = 0)) }
        compose.openUntilShown("当前：", "小王", "取消", substring = true)
        compose.clickText("小王", inDialog = true)
        type("小王 的 PIN", "246810")
        compose.clickText("确认")
        compose.waitForText("当前操作员：小王")
        compose.onNodeWithText("管理员工").assertDoesNotExist()
    }
}
