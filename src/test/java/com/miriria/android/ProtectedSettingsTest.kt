/*
 * Robolectric Compose tests cover the protected parts of 设置: licence activation, owner PIN setup
 * with its recovery code, and backup and restore. The tests drive the UI. answerPicker replaces
 * the system file picker by replying to the app's pending start-for-result request with a uri. The
 * backup test backs that uri with a real temp file, so the later restore reads back what was
 * written.
 */
package com.miriria.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.miriria.shared.PosRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class ProtectedSettingsTest {
    @get:Rule(order = 0)
    val fresh = FreshAppProcess()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()


    /**
     * performTextInput adds to the field's text, so a second try on the same field uses
     * performTextReplacement instead.
     */
    private fun type(label: String, text: String) {
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
    }

    /**
     * Finishes onboarding itself, so tests that call this do not repeat it.
     */
    private fun openSection(title: String) {
        compose.completeOnboarding()
        compose.clickText("设置") // the navigation rail's tab comes first (the home page has a 设置 button too)
        compose.clickText(title)
    }

    /** Answers the system file picker that the app opened with [uri]. */
    private fun answerPicker(uri: Uri) {
        val activity = shadowOf(compose.activity)
        compose.waitFor { activity.peekNextStartedActivityForResult() != null }
        // Replies RESULT_OK with the uri as the intent's data, to the request the app actually
        // started.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }

    @Test
    fun anActivationCodeIsRefusedAndTheTrialStays() {
        openSection("软件授权")
        compose.waitForText("试用中")
        // The activation code is made up, so activation must fail and the trial status must stay.
        type("授权码", "MIRIRIA-TEST-CODE-0001")
        compose.clickText("激活")
        compose.waitForText("激活未成功")
        compose.onNodeWithText("试用中").assertExists()
    }

    @Test
    fun settingTheOwnerPinShowsARecoveryCodeAndThenAProtectedActionAsksForThePin() {
        openSection("老板密钥")
        compose.clickText("设置老板密钥")
        type("新老板密钥（6位数字）", "246810")
        type("再次输入新老板密钥", "246810")
        compose.clickText("下一步")
        compose.waitForText("请保存恢复码")
        compose.clickText("复制恢复码")
        compose.waitForText("恢复码已复制。")
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val code = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // The recovery code must be four groups of four characters from A–Z and 2–9 joined by
        // hyphens, such as ABCD-2345-WXYZ-6789, and the same code must be visible on screen.
        assertTrue(code, Regex("[A-Z2-9]{4}(-[A-Z2-9]{4}){3}").matches(code))
        compose.onNodeWithText(code).assertExists()
        compose.clickText("已保存，启用新密钥")
        compose.waitForText("老板密钥已设置。")

        // Locking first makes the next owner action, 老板日志, ask for the PIN.
        compose.clickText("临时锁定")
        compose.clickText("老板日志")
        compose.waitForText("老板验证")
        // A wrong PIN must be refused before the right one unlocks the action.
        type("老板密钥", "135790")
        compose.clickText("确认")
        compose.waitForText("老板密钥不正确。")
        compose.onNode(hasSetTextAction() and hasText("老板密钥")).performTextReplacement("246810")
        compose.clickText("确认")
        compose.waitForText("手动锁定老板操作")
    }

    @Test
    fun aBackupSavedThroughThePickerAndRestoredBringsDataBackAfterTheNextStart() {
        compose.completeOnboarding()
        // Keeps the shop name as it was at backup time, for comparison after the restore.
        val shopName = runBlocking { PosRepository(compose.appDatabase()).getShopSettings()!!.shopName }
        compose.clickText("设置") // the navigation rail's tab comes first (the home page has a 设置 button too)
        compose.clickText("数据备份")
        val file = File.createTempFile("miriria", ".rposbackup")
        val uri = Uri.fromFile(file)
        shadowOf(compose.activity.contentResolver).apply {
            // Both suppliers open the same file, so the bytes written by 创建备份 are the ones 从备份恢复
            // reads.
            registerOutputStreamSupplier(uri) { file.outputStream() }
            registerInputStreamSupplier(uri) { file.inputStream() }
        }
        compose.clickText("创建备份")
        answerPicker(uri)
        compose.waitForText("备份创建成功。")
        assertTrue(file.length() > 0)

        // The rename comes after the backup, so the restore must undo it.
        runBlocking { PosRepository(compose.appDatabase()).saveShopInfo("改名后的小店", "13800000000") }
        compose.waitForText("改名后的小店")
        compose.clickText("从备份恢复")
        answerPicker(uri)
        compose.waitForText("备份校验通过")
        compose.clickText("恢复到本机")
        compose.clickText("继续校验")
        compose.clickText("确认恢复")
        // The restore is only staged at this point and has to take effect after the activity is
        // recreated.
        compose.waitForText("恢复已安全暂存")

        forgetDatabase()
        compose.activityRule.scenario.recreate()
        // On the next start the app shows 知道了 and the old shop name, and the renamed one must be
        // gone from both screen and database.
        compose.waitForText("知道了")
        compose.waitForText(shopName)
        assertTrue(compose.onAllNodesWithText("改名后的小店").fetchSemanticsNodes().isEmpty())
        runBlocking { assertEquals(shopName, PosRepository(compose.appDatabase()).getShopSettings()!!.shopName) }
    }
}
