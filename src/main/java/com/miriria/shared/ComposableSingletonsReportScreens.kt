/*
 * Keeps the report screens' fixed Chinese texts as composable lambdas built once in one object:
 * button labels typed for a button's RowScope content slot, plus a bold title for the
 * export-failure message.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Shared button labels and dialog titles used by the report screens.
internal object ComposableSingletonsReportScreensKt {
    internal val backToLedgerButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            "返回账本"
        )
    }

    /**
     * It takes no RowScope receiver, so it fits a title slot rather than button content.
     */
    internal val exportFailedTitle: @Composable () -> Unit = {
        Text(
            "导出失败",
            fontWeight = FontWeight.Bold
        )
    }

    internal val acknowledgeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            "知道了"
        )
    }

    internal val viewInstructionsButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            "查看说明"
        )
    }
}
