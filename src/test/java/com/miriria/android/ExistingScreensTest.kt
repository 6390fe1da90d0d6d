/*
 * Robolectric Compose tests cover MainActivity's reservation, combo, queue and home screens, plus
 * the owner-PIN prompt on a combo delete. Helpers count matching text nodes and poll those counts,
 * type by replacing a field's text, and limit clicks to dialogs so that page buttons with the same
 * label are not hit. Data comes either from the UI or from the shared repositories inside
 * compose.seed. Assertions check on-screen text counts or the database.
 */
package com.miriria.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.miriria.shared.ComboItemInput
import com.miriria.shared.ComboRepository
import com.miriria.shared.JvmOwnerSecurityService
import com.miriria.shared.OrderRepository
import com.miriria.shared.OrderServiceType
import com.miriria.shared.PaymentMethod
import com.miriria.shared.PosRepository
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class ExistingScreensTest {
    @get:Rule(order = 0)
    val fresh = FreshAppProcess()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Counts the semantics nodes matching the text at this moment, which is zero when nothing
     * matches.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    /**
     * Polls count for up to 10 seconds and fails the test if it never equals n.
     */
    private fun waitForCount(text: String, n: Int) = compose.waitUntil(10_000) { count(text) == n }

    /**
     * performTextReplacement clears the field first, so typing into the same search field twice
     * replaces the earlier query.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    /**
     * Only nodes with a dialog ancestor match, so a 保存 or 取消 on the page underneath is never
     * chosen.
     */
    private fun clickInDialog(text: String) =
        compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    /** The editor's defaults: today 18:00 for two hours at the first table (1号桌). */
    private fun reserve(name: String, phone: String) {
        compose.clickText("新增预约")
        compose.onNode(hasSetTextAction() and hasText("顾客姓名")).performTextInput(name)
        compose.onNode(hasSetTextAction() and hasText("联系电话")).performTextInput(phone)
        clickInDialog("保存")
    }

    @Test
    fun reservationTonightListedClashRefusedArrivalOpensCashierForTheTable() {
        compose.completeOnboarding()
        compose.openPage("预约")
        reserve("张三", "13800000001")
        compose.waitForText("张三")

        // The same defaults as the first reservation put 王五 over 张三 at 1号桌 18:00—20:00, so the
        // save must be refused.
        reserve("王五", "13800000002")
        compose.waitForText("预约时间冲突")
        compose.onNodeWithText("1号桌在18:00—20:00已有张三预约，请更换时间或桌台。").assertExists()
        clickInDialog("取消")
        // Waits for the cancelled dialog to settle before counting, so 王五 must be absent from the
        // list itself.
        compose.waitForIdle()
        assertCount("王五", 0)

        // Arrival on the reservation must open the cashier on its table and select the 收银 rail
        // item.
        compose.clickText("到店点餐")
        compose.waitForText("收银 · 1号桌")
        compose.onNode(navItem("收银")).assertIsSelected()
    }

    @Test
    fun comboWithTwoDishesIsListedAndTheEditorShowsTheirPrices() {
        compose.completeOnboarding()
        compose.openPage("组合")
        compose.clickText("新建组合")
        type("组合名称 例如：招牌菜组合", "招牌组合")
        type("搜索菜品（点一下加入组合）", "宫保鸡丁")
        // Waiting for the search result's price before clicking + makes the click add the filtered
        // dish.
        compose.waitForText("¥32.00")
        clickInDialog("+")
        type("搜索菜品（点一下加入组合）", "米饭")
        compose.waitForText("¥2.00")
        clickInDialog("+")
        clickInDialog("保存")
        // With two dishes added, the list card must report 共 2 样菜.
        compose.waitForText("共 2 样菜")
        compose.onNodeWithText("招牌组合").assertExists()
    }

    @Test
    fun cancellingTheOwnerPinOnAComboDeleteKeepsTheCombo() {
        compose.completeOnboarding()
        val db = compose.appDatabase()
        compose.seed {
            val rice = PosRepository(db).getDishes().first { it.name == "米饭" }
            ComboRepository(db).createCombo("午市组合", listOf(ComboItemInput(rice.id, 2)))
        }
        // Writes an owner PIN straight into the security file under filesDir in two steps:
        // beginSetup with the PIN given twice, then confirmPendingChange.
        JvmOwnerSecurityService(File(compose.activity.filesDir, "security/owner-security.properties")).run {
            beginSetup("246810", "246810")
            confirmPendingChange()
        }
        // The activity is recreated after the file is written, and the test waits for 经营首页 before
        // it tries the delete.
        compose.activityRule.scenario.recreate()
        compose.waitForText("经营首页")
        compose.openPage("组合")
        compose.clickText("删除")
        clickInDialog("删除")
        compose.waitForText("老板验证")
        // Two dialogs may carry 取消, and last picks the latest one, the PIN prompt.
        compose.clickText("取消", inDialog = true, last = true)
        waitForCount("老板验证", 0)
        compose.onNodeWithText("删除组合").assertExists()
        // The combo must survive both on screen and in the DAO's flow, as exactly one combo.
        assertEquals(1, compose.seed { db.comboDao().observeCombos().first() }.size)
    }

    @Test
    fun queueTicketsAreTakenCalledSkippedAndCompleted() {
        compose.completeOnboarding()
        compose.openPage("排号")
        // This gives three tickets, №1 to №3, all waiting.
        repeat(3) { compose.clickText("取号") }
        waitForCount("等待中", 3)

        compose.clickText("叫下一位")
        waitForCount("已叫号", 1)
        compose.clickText("叫号") // №2, the first still waiting
        waitForCount("已叫号", 2)
        assertCount("等待中", 1)

        // After the two calls, №1 and №2 are called and №3 waits; skipping or completing a ticket
        // removes it from the list.
        compose.clickText("过号") // №1
        waitForCount("№1", 0)
        compose.clickText("完成") // №2
        waitForCount("№2", 0)
        assertCount("已叫号", 0)
        assertCount("等待中", 1)
        assertCount("№3", 1)
    }

    @Test
    fun homePageShowsTodaysRevenueAndOrdersAfterAPaidOrder() {
        compose.completeOnboarding()
        // Before any order exists, the home page must show 0单.
        compose.waitForText("0单")
        val db = compose.appDatabase()
        compose.seed {
            val dish = PosRepository(db).getDishes().first { it.name == "宫保鸡丁" }
            val orders = OrderRepository(db)
            // A quick order has no table, so the number from createQuickOrder identifies it in
            // addDish and checkout.
            val number = orders.createQuickOrder().quickOrderNumber
            orders.addDish(OrderServiceType.QUICK, null, dish.id, number)
            orders.checkout(OrderServiceType.QUICK, null, PaymentMethod.CASH, quickOrderNumber = number)
        }
        // The home page must update from the seeded checkout without navigation, to 1单 and 宫保鸡丁's
        // ¥32.00.
        compose.waitForText("1单")
        compose.waitForText("¥32.00")
    }

    /**
     * The text doubles as the failure message, naming which label had the wrong count.
     */
    private fun assertCount(text: String, n: Int) = assertEquals(text, n, count(text))
}
