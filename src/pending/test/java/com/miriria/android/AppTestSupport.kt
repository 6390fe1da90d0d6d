package com.miriria.android

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule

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

/** Opens a page from the navigation (bottom bar or side rail) by its title. */
fun AppRule.openPage(title: String) {
    onNode(hasText(title) and hasClickAction()).performClick()
    waitForIdle()
}
