/*
 * Robolectric Compose tests drive MainActivity's cashier on a 1280×800 dp screen. They cover table
 * and quick orders, combos, split payments, member wallets, parking by keyboard, the empty-cart
 * guard and undo. Each test first finishes onboarding. It then seeds data through the shared
 * repositories inside compose.seed or clicks through the UI, and finally checks the database or
 * the text on screen. The FreshAppProcess rule has the lower order, so JUnit applies it outside
 * the compose rule and before the activity launches; openTable and checkoutConfirmed hold the
 * click sequences most tests share.
 */
package com.miriria.android

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import com.miriria.shared.AppConfig
import com.miriria.shared.BusinessMode
import com.miriria.shared.ComboItemInput
import com.miriria.shared.ComboRepository
import com.miriria.shared.MemberRepository
import com.miriria.shared.PaymentMethod
import com.miriria.shared.PosRepository
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class CashierPageTest {
    @get:Rule(order = 0)
    val fresh = FreshAppProcess()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** The navigation rail's 收银 (the home page has a 收银 shortcut too). */
    private fun openCashier() = compose.clickText("收银")

    /**
     * Waiting for 返回桌台 keeps later clicks on the order screen rather than on the table grid that
     * is still showing.
     */
    private fun openTable(name: String) {
        openCashier()
        compose.clickText(name)
        compose.waitForText("返回桌台")
    }

    /**
     * Whatever payment method is selected at that moment is used; the first test selects none and
     * expects CASH.
     */
    private fun checkoutConfirmed() {
        compose.clickText("结账")
        compose.clickText("确认收款")
    }

    @Test
    fun tableOrderWithDishesAndComboIsPaidInCashAndFreesTheTable() {
        compose.completeOnboarding()
        val db = compose.appDatabase()
        // The combo holds two 米饭 and exists before the table opens, so the 加组合 picker can list it.
        compose.seed {
            val dishes = PosRepository(db).getDishes()
            val rice = dishes.first { it.name == "米饭" }
            ComboRepository(db).createCombo("午市组合", listOf(ComboItemInput(rice.id, 2)))
        }
        openTable("1号桌")
        compose.clickText("宫保鸡丁")
        compose.clickText("可乐")
        compose.clickText("加组合")
        compose.clickText("午市组合")
        compose.waitForText("已加入组合")
        checkoutConfirmed()
        compose.waitForText("结账成功")

        compose.seed {
            val paid = db.orderDao().getPaidOrders(Long.MIN_VALUE, Long.MAX_VALUE).single()
            // Expected total in fen: 宫保鸡丁 3200 plus 可乐 600 plus the combo's two 米饭 at 200 each,
            // 4200 in all.
            assertEquals(3200L + 600L + 2 * 200L, paid.finalAmountFen)
            assertEquals("CASH", paid.paymentMethod)
            // Checkout must leave no open order on the table, with id 1L taken as 1号桌.
            assertEquals(0, db.orderDao().countOpenOrdersForTable(1L))
        }
        // After 结账成功 the test clicks 取消 and goes back to the tables, where 空闲 must show the table
        // is free again.
        compose.clickText("取消")
        compose.clickText("返回桌台")
        compose.waitForText("空闲")
    }

    @Test
    fun quickOrderIsPaidBySplitPayments() {
        compose.completeOnboarding(modeLabel = "快速单模式")
        openCashier()
        compose.clickText("新建快速单")
        compose.clickText("红烧肉")
        compose.clickText("混合支付")
        // Only the first split's amount is typed: 10 yuan becomes 1000 fen in cash, and the
        // assertion below expects the 2800 fen remainder of 红烧肉's 3800 as WECHAT with no further
        // input.
        compose.onNode(hasSetTextAction() and hasText("第1笔金额（元）")).performTextInput("10")
        compose.clickText("确认收款")
        compose.waitForText("结账成功")

        compose.seed {
            // Uses the db() helper, since this test keeps no local database reference.
            val paid = db().orderDao().getPaidOrders(Long.MIN_VALUE, Long.MAX_VALUE).single()
            assertEquals("MIXED", paid.paymentMethod)
            val payments = db().orderDao().getOrderPayments(paid.id).associate { it.paymentMethod to it.amountFen }
            assertEquals(mapOf("CASH" to 1000L, "WECHAT" to 2800L), payments)
        }
    }

    @Test
    fun memberPaysFromWalletAndAnAmountAboveTheBalanceIsRefused() {
        compose.completeOnboarding()
        val db = compose.appDatabase()
        // seed returns the block's last value, so memberId carries the new member's id out for the
        // second top-up and the balance check.
        val memberId = compose.seed {
            // Member and stored-value features are switched on through the config before the
            // member is created.
            PosRepository(db).saveConfig(AppConfig(BusinessMode.DINE_IN, memberEnabled = true, storedValueEnabled = true))
            val members = MemberRepository(db)
            val member = members.save(null, "王小明", "13900001111", "", "")
            // A 10 yuan top-up is less than the 32.00 dish, so the first wallet payment must fail.
            members.topUp(member.id, "10", PaymentMethod.CASH, "", "TEST-TOPUP-1")
            member.id
        }
        openTable("2号桌")
        compose.clickText("宫保鸡丁")
        compose.clickText("选择会员")
        // A phone prefix is enough to find the member, and the result is clicked by substring
        // because its row shows more than the name.
        compose.onNode(hasSetTextAction() and hasText("输入手机号或姓名搜索")).performTextInput("1390000")
        compose.clickText("王小明", substring = true)
        compose.waitForText("取消会员")
        compose.clickText("会员余额")
        checkoutConfirmed()
        // Shortfall: 3200 fen owed minus 1000 fen held is 2200 fen, shown as ¥22.00.
        compose.waitForText("会员余额不足，还差¥22.00。")

        // A second top-up of 30 yuan brings the wallet to 4000 fen, and paying 3200 leaves the 800
        // asserted below.
        compose.seed { MemberRepository(db).topUp(memberId, "30", PaymentMethod.CASH, "", "TEST-TOPUP-2") }
        checkoutConfirmed()
        compose.waitForText("结账成功")
        compose.seed {
            assertEquals(800L, MemberRepository(db).observeWallet(memberId).first()?.balanceFen)
        }
    }

    @Test
    fun memberCreatedInThePickerIsLinkedToTheOrder() {
        compose.completeOnboarding()
        openTable("3号桌")
        compose.clickText("米饭")
        compose.clickText("选择会员")
        compose.clickText("快速创建会员")
        compose.onNode(hasSetTextAction() and hasText("会员姓名")).performTextInput("李小红")
        compose.onNode(hasSetTextAction() and hasText("联系电话")).performTextInput("13900002222")
        // inDialog keeps the click on the create dialog's 保存 rather than any other 保存 on the page.
        compose.clickText("保存", inDialog = true)
        compose.waitForText("会员：李小红 13900002222")
    }

    @Test
    fun ctrlPParksTheOrderAsTheParkButtonDoes() {
        compose.completeOnboarding()
        openTable("2号桌")
        compose.clickText("宫保鸡丁")
        compose.waitForText("已点 1 件")
        // A full key press is sent as a down event and then an up event for KEYCODE_P with
        // META_CTRL_ON, straight to the activity.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { action ->
            compose.activity.dispatchKeyEvent(KeyEvent(0, 0, action, KeyEvent.KEYCODE_P, 0, KeyEvent.META_CTRL_ON))
        }
        // Parking must also return the cashier to the table grid prompt.
        compose.waitForText("已挂单：2号桌。")
        compose.waitForText("点一张桌台开台点菜")
    }

    @Test
    fun emptyCartCannotBeCheckedOut() {
        compose.completeOnboarding()
        openTable("3号桌")
        // hasClickAction narrows the match to the clickable 结账 node, which must stay disabled
        // while the cart is empty.
        compose.onNode(hasText("结账") and hasClickAction()).assertIsNotEnabled()
    }

    @Test
    fun removedItemComesBackWithUndo() {
        compose.completeOnboarding()
        openTable("4号桌")
        compose.clickText("拍黄瓜")
        compose.waitForText("已点 1 件")
        // Deleting drops the count to 0 and offers 撤销, and undo must bring back 拍黄瓜 with its
        // quantity of 1.
        compose.clickText("删除")
        compose.waitForText("已点 0 件")
        compose.clickText("撤销")
        compose.waitForText("已找回「拍黄瓜」×1。")
        compose.waitForText("已点 1 件")
        compose.clickText("返回桌台")
        // Back on the table list, the test expects 不到1分钟 for the table, which it takes to mean the
        // order is still open after the undo.
        compose.waitForText("不到1分钟")
    }

    private fun db() = compose.appDatabase()
}
