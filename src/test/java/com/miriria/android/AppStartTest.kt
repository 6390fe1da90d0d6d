/*
 * Robolectric UI tests that drive MainActivity on a 1280×800 dp screen. They cover onboarding,
 * navigation, an expired trial and stored-value member setup, checking both the screen and the
 * database the app opened. Each test starts from a fresh app process and database.
 */
package com.miriria.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onAllNodesWithText
import com.miriria.shared.JvmLicenseService
import com.miriria.shared.LicenseMode
import com.miriria.shared.MainPage
import com.miriria.shared.MemberRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class AppStartTest {
    /**
     * Order 0 runs before the activity rule launches MainActivity, so the activity opens a new
     * database.
     */
    @get:Rule(order = 0)
    val fresh = FreshAppProcess()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstRunOnboardsWithPresetThenSecondStartGoesHome() {
        compose.completeOnboarding(presetLabel = "餐饮")
        compose.waitForText("经营首页")
        val dishes = runBlocking { compose.appDatabase().posDao().getDishes() }
        // The dining preset seeds exactly 14 dishes, and one of them is checked by name.
        assertEquals(14, dishes.size)
        assertTrue(dishes.any { it.name == "宫保鸡丁" })
        val licenseFile = File(compose.activity.filesDir, "license/license-state.properties")
        assertEquals(LicenseMode.TRIAL, JvmLicenseService(licenseFile, "test").refresh().mode)

        // After the recreate the app must go straight home, without the onboarding question.
        compose.activityRule.scenario.recreate()
        compose.waitForText("经营首页")
        assertTrue(compose.onAllNodesWithText("你开什么店").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun everyPageOpensFromTheNavigation() {
        compose.completeOnboarding()
        val shownOnPage = mapOf(
            MainPage.HOME to "经营首页",
            MainPage.RESERVATION to "新增预约",
            MainPage.COMBO to "新建组合",
            MainPage.QUEUE to "取号",
        )
        MainPage.entries.forEach { page ->
            compose.openPage(page.title)
            compose.onNode(navItem(page.title)).assertIsSelected()
            // Pages without an entry in shownOnPage are only checked for a selected navigation
            // item.
            shownOnPage[page]?.let { compose.waitForText(it) }
        }
    }

    @Test
    fun aShopWhoseTrialRanOutStartsReadOnlyAndRefusesAWrite() {
        compose.completeOnboarding()
        val licenseFile = File(compose.activity.filesDir, "license/license-state.properties")
        val state = Properties().apply { licenseFile.inputStream().use(::load) }
        // Moves the trial start 40 days back, which the app must read as an expired trial after
        // the recreate below.
        state.setProperty("trialStart", (System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000).toString())
        licenseFile.outputStream().use { state.store(it, null) }

        compose.activityRule.scenario.recreate()
        compose.waitForText("经营首页")
        compose.waitForText("试用已到期，当前为只读模式。")
        compose.openPage("排号")
        compose.clickText("取号")
        compose.waitForText("现有数据不会丢失")
        // A maxTicketNo of 0 shows that tapping 取号 wrote no queue ticket.
        assertEquals(0, runBlocking { compose.appDatabase().queueDao().maxTicketNo() })
    }

    @Test
    fun onboardingWithStoredValueShowsTheMemberWallet() {
        compose.completeOnboarding(storedValue = true)
        val db = compose.appDatabase()
        // Saves a member through the repository on the activity's main scope, so the member list
        // flow picks it up.
        compose.seed { MemberRepository(db).save(null, "王小明", "13900001111", "", "") }
        compose.openPage("设置")
        compose.clickText("会员管理")
        compose.waitForText("王小明 · 13900001111")
        compose.waitForText("余额明细")
    }
}
