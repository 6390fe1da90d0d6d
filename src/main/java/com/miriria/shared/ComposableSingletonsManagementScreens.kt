package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

/**
 * Shared composable lambdas for the field labels and button contents of the management screens.
 */
object `ComposableSingletons$ManagementScreensKt` {

    /**
     * Each value is created once and held by this object, so every composition receives the same
     * lambda instance instead of a new one on each recomposition. Plain () -> Unit values fit
     * label slots, and RowScope receivers fit row-content slots such as button bodies.
     */
    internal val `lambda$-1357445526`: @Composable () -> Unit = {
        Text(text = "店铺名称")
    }

    internal val `lambda$-99717599`: @Composable () -> Unit = {
        Text(text = "联系电话")
    }

    /**
     * The 16 sp size sets this save button apart from the default-sized text of the other buttons.
     */
    internal val `lambda$-483400896`: @Composable RowScope.() -> Unit = {
        Text(text = "保存店铺信息", fontSize = 16.sp)
    }

    internal val `lambda$-2009394510`: @Composable RowScope.() -> Unit = {
        Text(text = "新增分类")
    }

    internal val `lambda$702408773`: @Composable RowScope.() -> Unit = {
        Text(text = "新增桌台")
    }

    /**
     * The icon description and the text hold the same string, so renaming the back label means
     * changing both.
     */
    internal val `lambda$1018273348`: @Composable RowScope.() -> Unit = {
        AppChevronIcon(
            direction = AppChevronDirection.LEFT,
            label = "返回设置",
        )
        Spacer(modifier = Modifier.width(AppSpacing.xs))
        Text(text = "返回设置")
    }

    internal val `lambda$-1654405602`: @Composable RowScope.() -> Unit = {
        Text(text = "修改名称")
    }

    internal val `lambda$-1241225067`: @Composable RowScope.() -> Unit = {
        Text(text = "删除")
    }

    /**
     * This edit label and the delete label below are both 12 sp for compact row actions. Keep
     * their sizes in step.
     */
    internal val `lambda$2079160947`: @Composable RowScope.() -> Unit = {
        Text(text = "修改", fontSize = 12.sp)
    }

    internal val `lambda$122663035`: @Composable RowScope.() -> Unit = {
        Text(text = "删除", fontSize = 12.sp)
    }

    internal val `lambda$60668568`: @Composable RowScope.() -> Unit = {
        Text(text = "修改商品")
    }

    internal val `lambda$512583840`: @Composable RowScope.() -> Unit = {
        Text(text = "删除商品")
    }

    internal val `lambda$-333829174`: @Composable RowScope.() -> Unit = {
        Text(text = "修改")
    }

    internal val `lambda$-1725807662`: @Composable RowScope.() -> Unit = {
        Text(text = "删除")
    }

    internal val `lambda$544241962`: @Composable RowScope.() -> Unit = {
        Text(text = "修改")
    }

    internal val `lambda$229289811`: @Composable RowScope.() -> Unit = {
        Text(text = "删除")
    }

    internal val `lambda$720456191`: @Composable () -> Unit = {
        Text(text = "分类名称")
    }

    /**
     * Each dialog has its own save and cancel values with the same text, so editing one label
     * leaves the others unchanged.
     */
    internal val `lambda$-1217546096`: @Composable RowScope.() -> Unit = {
        Text(text = "保存")
    }

    internal val `lambda$1090038239`: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    internal val `lambda$-602966471`: @Composable () -> Unit = {
        Text(text = "商品名称")
    }

    internal val `lambda$-92995102`: @Composable () -> Unit = {
        Text(text = "价格（元）")
    }

    internal val `lambda$883053822`: @Composable RowScope.() -> Unit = {
        Text(text = "保存")
    }

    internal val `lambda$-669721329`: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    internal val `lambda$-1527748974`: @Composable () -> Unit = {
        Text(text = "桌台名称")
    }

    internal val `lambda$-1748485829`: @Composable () -> Unit = {
        Text(text = "建议就餐人数")
    }

    internal val `lambda$-1133596585`: @Composable RowScope.() -> Unit = {
        Text(text = "保存")
    }

    internal val `lambda$23369576`: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    internal val `lambda$-117206572`: @Composable RowScope.() -> Unit = {
        Text(text = "新增分区")
    }

    internal val `lambda$655354858`: @Composable RowScope.() -> Unit = {
        Text(text = "修改")
    }

    /**
     * This is the only delete label tinted with the theme's error color. The others use the
     * default text color.
     */
    internal val `lambda$2039133971`: @Composable RowScope.() -> Unit = {
        Text("删除", color = MaterialTheme.colorScheme.error)
    }

    internal val `lambda$1448325514`: @Composable RowScope.() -> Unit = {
        Text(text = "确认删除")
    }

    internal val `lambda$-1043526885`: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
}
