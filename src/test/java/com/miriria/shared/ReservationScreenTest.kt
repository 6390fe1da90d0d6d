package com.miriria.shared

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReservationScreenTest {
    val compose = createComposeRule()

    // The test manifest lists no ComponentActivity for the compose rule to start, so it is added first.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            val activity = ComponentName(context, ComponentActivity::class.java)
            shadowOf(context.packageManager).apply {
                addActivityIfNotPresent(activity)
                addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            }
        }
    }).around(compose)

    private val db = openGuestTestDatabase()

    @After
    fun close() = db.close()

    private fun newReservation(name: String, phone: String) {
        compose.onAllNodesWithText("新增预约").onFirst().performClick()
        compose.onNode(hasSetTextAction() and hasText("顾客姓名")).performTextInput(name)
        compose.onNode(hasSetTextAction() and hasText("联系电话")).performTextInput(phone)
        compose.onNodeWithText("保存").performClick()
    }

    @Test
    fun reservationTonightListedClashRefusedArrivalStartsCashier() {
        val config = AppConfig(BusinessMode.DINE_IN, memberEnabled = true)
        val pos = PosRepository(db)
        runBlocking { pos.initializeIfNeeded(config) }
        val tables = runBlocking { pos.getTables() }.filter { it.enabled }
        val cashierTables = mutableListOf<Long>()
        compose.setContent {
            ReservationScreen(config, ReservationRepository(db), tables, compact = true, onOpenSettings = {}, onStartCashierForTable = { cashierTables += it })
        }

        // Today 18:00 for two hours at the first table are the editor's defaults.
        newReservation("张三", "13800000001")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("张三").fetchSemanticsNodes().isNotEmpty() }

        newReservation("王五", "13800000002")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("预约时间冲突").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("${tables.first().name}在18:00—20:00已有张三预约，请更换时间或桌台。").assertExists()
        compose.onAllNodesWithText("取消").onFirst().performClick()

        compose.onNodeWithText("到店点餐").performClick()
        compose.waitUntil(5_000) { cashierTables.isNotEmpty() }
        assertEquals(listOf(tables.first().id), cashierTables)
    }
}
