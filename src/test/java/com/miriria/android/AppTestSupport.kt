package com.miriria.android

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.miriria.shared.PosDatabase
import org.junit.rules.ExternalResource
import java.io.File

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Waits until [text] shows (the app loads its data off the main thread). */
fun AppRule.waitForText(text: String, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/** First run: picks the business mode and the industry preset, starts, and closes the setup notice. */
fun AppRule.completeOnboarding(modeLabel: String = "桌台模式", presetLabel: String = "餐饮") {
    waitForText("你开什么店")
    onNodeWithText(modeLabel).performClick()
    onNodeWithText(presetLabel).performClick()
    onNodeWithText("开始使用").performClick()
    waitForText("知道了")
    onNodeWithText("知道了").performClick()
    waitForIdle()
}

/** The navigation item (bottom bar or side rail) of a page, by its title. */
fun navItem(title: String) = hasText(title) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

/** Opens a page from the navigation by its title. */
fun AppRule.openPage(title: String) {
    onNode(navItem(title)).performClick()
    waitForIdle()
}

/**
 * The app keeps one database per process (AndroidDatabaseProvider); Robolectric runs every test in
 * one process, so this rule, ordered before the activity rule, starts each test as a new process.
 */
class FreshAppProcess : ExternalResource() {
    override fun before() = forgetDatabase()
}

/** As a process restart does: the next MainActivity opens the database (and any pending restore) anew. */
fun forgetDatabase() {
    val field = AndroidDatabaseProvider::class.java.getDeclaredField("cached").apply { isAccessible = true }
    (field.get(AndroidDatabaseProvider) as AndroidDatabaseStartup?)?.database?.close()
    field.set(AndroidDatabaseProvider, null)
}

/** The database the running app opened. */
fun AppRule.appDatabase(): PosDatabase =
    AndroidDatabaseProvider.get(activity, File(""), File(""), canRestore = false).database
