/*
 * Holds fixed Chinese-text composables for the owner-security screens: a PIN prompt, owner
 * verification, owner PIN setup and change, recovery code display, and a day-by-day owner log.
 * Each value is a lambda created once when the object is first used, so callers can pass the same
 * instance on every recomposition instead of building a new one. Values with a RowScope receiver
 * fit button content slots, and the plain ones fit title and text-field label slots.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsOwnerSecurityScreens {
    /**
     * Renders "取消" (Cancel). ownerPinDialogCancelLabel shows the same text as a separate instance.
     */
    internal val pinPromptCancelLabel: @Composable RowScope.() -> Unit = { Text(text = "取消") }

    /**
     * Titles are drawn bold, while field labels use the default weight.
     */
    internal val ownerVerificationTitle: @Composable () -> Unit = { Text(text = "老板验证", fontWeight = FontWeight.Bold) }

    internal val ownerPinFieldLabel: @Composable () -> Unit = { Text(text = "老板密钥") }

    internal val backToSettingsButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "返回设置") }

    internal val setOwnerPinButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "设置老板密钥") }

    internal val changeOwnerPinButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "修改老板密钥") }

    internal val lockNowButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "临时锁定") }

    internal val ownerLogButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "老板日志") }

    internal val resetWithRecoveryCodeButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "使用恢复码重置") }

    internal val ownerPinDialogCancelLabel: @Composable RowScope.() -> Unit = { Text(text = "取消") }

    internal val recoveryCodeFieldLabel: @Composable () -> Unit = { Text(text = "恢复码") }

    internal val copyRecoveryCodeButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "复制恢复码") }

    internal val recoveryCodeCloseLabel: @Composable RowScope.() -> Unit = { Text(text = "关闭") }

    internal val ownerLogTitle: @Composable () -> Unit = { Text(text = "老板日志", fontWeight = FontWeight.Bold) }

    /**
     * The three day-navigation labels read previous day, today and next day, in that order.
     */
    internal val previousDayButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "前一天") }

    internal val todayButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "今天") }

    internal val nextDayButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "后一天") }

    internal val dateFieldLabel: @Composable () -> Unit = { Text(text = "选择日期") }

    internal val viewDateButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "查看") }

    /**
     * Like recoveryCodeCloseLabel, this shows "关闭" (Close).
     */
    internal val ownerLogCloseLabel: @Composable RowScope.() -> Unit = { Text(text = "关闭") }
}
