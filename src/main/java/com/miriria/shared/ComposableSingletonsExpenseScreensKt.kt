package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * Each lambda captures no state, so one shared instance can back every call site. Passing the same
 * instance keeps slot arguments equal between recompositions.
 */
internal object ComposableSingletonsExpenseScreensKt {
    /**
     * RowScope receivers fit Row-based slots such as button content; the plain lambdas fit label
     * and title slots.
     */
    internal val lambda1070590867: @Composable RowScope.() -> Unit = {
        AppChevronIcon(AppChevronDirection.LEFT, label = "返回账本")
        Spacer(modifier = Modifier.width(AppSpacing.xs))
        Text(text = "返回账本")
    }

    internal val lambda235773457: @Composable RowScope.() -> Unit = {
        Text(text = "登记支出")
    }

    internal val lambdaNeg128800872: @Composable RowScope.() -> Unit = {
        Text(text = "删除")
    }

    internal val lambdaNeg1284098447: @Composable () -> Unit = {
        Text(
            text = "确认删除支出",
            fontWeight = FontWeight.Bold,
        )
    }

    internal val lambdaNeg1290187055: @Composable RowScope.() -> Unit = {
        Text(text = "确定")
    }

    internal val lambdaNeg1743197555: @Composable () -> Unit = {
        Text(
            text = "支出金额（元）",
        )
    }

    internal val lambdaNeg1180503661: @Composable RowScope.() -> Unit = {
        Text(
            text = "删除",
        )
    }

    internal val lambdaNeg523012190: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
        )
    }

    internal val lambdaNeg852044088: @Composable RowScope.() -> Unit = {
        Text(
            text = "修改",
        )
    }

    internal val lambdaNeg983340330: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
        )
    }

    /**
     * The pattern appears only in the label text; nothing here parses or checks the entered date.
     */
    internal val lambdaNeg1235568564: @Composable () -> Unit = {
        Text(
            text = "日期 yyyy-MM-dd",
        )
    }

    /**
     * One line keeps the short "today" label from wrapping when its button is narrow.
     */
    internal val lambda1788720568: @Composable RowScope.() -> Unit = {
        Text(
            text = "今天",
            maxLines = 1,
        )
    }

    internal val lambdaNeg158295235: @Composable () -> Unit = {
        Text(
            text = "选择日期",
        )
    }

    internal val lambda2103002487: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
        )
    }

    internal val lambda1164997252: @Composable () -> Unit = {
        Text(
            text = "支出日期 yyyy-MM-dd",
        )
    }

    internal val lambda1051386757: @Composable () -> Unit = {
        Text(
            text = "备注（最多200字，可不填）",
        )
    }
}
