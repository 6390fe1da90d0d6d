package com.miriria.android

import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.lifecycleScope
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.miriria.shared.PosDatabase
import kotlinx.coroutines.launch
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.io.File

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>


/** Waits until [condition] holds, letting the main looper run the app's posted work meanwhile. */
fun AppRule.waitFor(timeoutMillis: Long = 30_000, condition: () -> Boolean) {
    waitUntil(timeoutMillis) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        waitForIdle()
        condition()
    }
}

/** Waits until [text] shows (the app loads its data off the main thread). */
fun AppRule.waitForText(text: String, timeoutMillis: Long = 30_000) {
    waitFor(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/**
 * First run: picks the business mode, stored value (the second switch) if [storedValue], and the
 * industry preset, starts, and closes the setup notice.
 */
fun AppRule.completeOnboarding(modeLabel: String = "桌台模式", presetLabel: String = "餐饮", storedValue: Boolean = false) {
    waitForText("你开什么店")
    onNodeWithText(modeLabel).performClick()
    if (storedValue) onAllNodes(isToggleable())[1].performClick()
    onNodeWithText(presetLabel).performClick()
    onNodeWithText("开始使用").performClick()
    waitForText("知道了")
    onNodeWithText("知道了").performClick()
    waitForIdle()
}

/**
 * Clicks the first (or [last]) enabled clickable node showing [text], once it shows, scrolled into
 * view where it sits in a scroller.
 */
fun AppRule.clickText(text: String, substring: Boolean = false, last: Boolean = false, inDialog: Boolean = false) {
    var matcher = hasText(text, substring = substring) and hasClickAction() and isEnabled()
    if (inDialog) matcher = matcher and hasAnyAncestor(isDialog())
    waitFor { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    val nodes = onAllNodes(matcher)
    nodes[if (last) nodes.fetchSemanticsNodes().size - 1 else 0].apply { runCatching { performScrollTo() } }.performClick()
    waitForIdle()
}

/**
 * Clicks [button] until [shown] shows in the dialog it opens. Under the compose test rule a dialog's
 * load resumes on a background thread and now and then lands after the dialog's first composition
 * began, where it is dropped; closing with [close] and opening again loads it anew.
 */
fun AppRule.openUntilShown(button: String, shown: String, close: String, substring: Boolean = false) {
    repeat(4) {
        clickText(button, substring = substring)
        if (runCatching { waitForText(shown, 8_000) }.isSuccess) return
        clickText(close, inDialog = true)
    }
    waitForText(shown)
}

/** Runs [block] on the activity's main scope while the test waits, so the app's flows update as usual. */
fun <T> AppRule.seed(block: suspend () -> T): T {
    var result: Result<T>? = null
    activity.lifecycleScope.launch { result = runCatching { block() } }
    waitFor { result != null }
    return result!!.getOrThrow()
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
