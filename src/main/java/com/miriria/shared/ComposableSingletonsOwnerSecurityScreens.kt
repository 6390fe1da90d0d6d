package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Each lambda captures nothing, so a single instance is reused on every recomposition, and Compose
 * can skip redrawing a slot whose lambda is unchanged.
 */
internal object ComposableSingletonsOwnerSecurityScreens {
    /**
     * The RowScope receiver matches Material3 button content slots, so this can only be passed
     * where a RowScope content lambda is expected.
     */
    internal val lambda973852615: @Composable RowScope.() -> Unit = { Text(text = "取消") }

    /**
     * Entries without a receiver fit slots that take a plain composable, not button content.
     */
    internal val lambda609135660: @Composable () -> Unit = { Text(text = "老板验证", fontWeight = FontWeight.Bold) }

    internal val lambda1686408989: @Composable () -> Unit = { Text(text = "老板密钥") }

    internal val lambda140349069: @Composable RowScope.() -> Unit = { Text(text = "返回设置") }

    internal val lambda60094888: @Composable RowScope.() -> Unit = { Text(text = "设置老板密钥") }

    internal val lambda621105291: @Composable RowScope.() -> Unit = { Text(text = "修改老板密钥") }

    internal val lambda640591433: @Composable RowScope.() -> Unit = { Text(text = "临时锁定") }

    internal val lambda416090618: @Composable RowScope.() -> Unit = { Text(text = "老板日志") }

    internal val lambda1754582873: @Composable RowScope.() -> Unit = { Text(text = "使用恢复码重置") }

    /**
     * Same text as the earlier cancel label but a separate value, so editing one leaves the
     * other's call site unchanged.
     */
    internal val lambda2054802128: @Composable RowScope.() -> Unit = { Text(text = "取消") }

    internal val lambda2074925485: @Composable () -> Unit = { Text(text = "恢复码") }

    internal val lambda32734690: @Composable RowScope.() -> Unit = { Text(text = "复制恢复码") }

    internal val lambda132258475: @Composable RowScope.() -> Unit = { Text(text = "关闭") }

    internal val lambda550639081: @Composable () -> Unit = { Text(text = "老板日志", fontWeight = FontWeight.Bold) }

    internal val lambda2049931487: @Composable RowScope.() -> Unit = { Text(text = "前一天") }

    internal val lambda576386968: @Composable RowScope.() -> Unit = { Text(text = "今天") }

    internal val lambda880026087: @Composable RowScope.() -> Unit = { Text(text = "后一天") }

    internal val lambda243722880: @Composable () -> Unit = { Text(text = "选择日期") }

    internal val lambda1617552470: @Composable RowScope.() -> Unit = { Text(text = "查看") }

    internal val lambda1363715214: @Composable RowScope.() -> Unit = { Text(text = "关闭") }
}
