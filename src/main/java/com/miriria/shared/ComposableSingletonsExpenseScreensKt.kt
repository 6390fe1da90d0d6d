/*
 * Holds ready-made composable lambdas that screens pass as content slots for buttons, dialog
 * titles and text field labels. Each is a val in an object, so it is built once and the same
 * instance is reused on every recomposition. Lambdas typed RowScope.() -> Unit match Material3
 * button content slots, which lay their content out in a Row, while plain () -> Unit lambdas match
 * label and title slots.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsExpenseScreensKt {
    /**
     * The RowScope receiver places the chevron icon, spacer and text side by side, with the
     * AppSpacing.xs spacer keeping the icon off the text.
     */
    internal val backToLedgerButtonLabel: @Composable RowScope.() -> Unit = {
        AppChevronIcon(AppChevronDirection.LEFT, label = "返回账本")
        Spacer(modifier = Modifier.width(AppSpacing.xs))
        Text(text = "返回账本")
    }

    internal val addExpenseButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "登记支出")
    }

    internal val recordDeleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "删除")
    }

    internal val confirmDeleteExpenseTitle: @Composable () -> Unit = {
        Text(
            text = "确认删除支出",
            fontWeight = FontWeight.Bold,
        )
    }

    internal val okButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "确定")
    }

    internal val expenseAmountFieldLabel: @Composable () -> Unit = {
        Text(
            text = "支出金额（元）",
        )
    }

    internal val deleteDialogConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "删除",
        )
    }

    internal val deleteDialogCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
        )
    }

    internal val editButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "修改",
        )
    }

    internal val editDialogCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
        )
    }

    /**
     * The label only shows the expected yyyy-MM-dd pattern; nothing here checks what is typed.
     */
    internal val dateFieldLabel: @Composable () -> Unit = {
        Text(
            text = "日期 yyyy-MM-dd",
        )
    }

    /**
     * With maxLines = 1 the label stays on one line, so a narrow button cuts the text off instead
     * of wrapping it.
     */
    internal val todayButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "今天",
            maxLines = 1,
        )
    }

    internal val pickDateTitle: @Composable () -> Unit = {
        Text(
            text = "选择日期",
        )
    }

    internal val datePickerCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
        )
    }

    internal val expenseDateFieldLabel: @Composable () -> Unit = {
        Text(
            text = "支出日期 yyyy-MM-dd",
        )
    }

    /**
     * The 200-character limit appears only in the label text; this lambda does not enforce it.
     */
    internal val noteFieldLabel: @Composable () -> Unit = {
        Text(
            text = "备注（最多200字，可不填）",
        )
    }
}
