/*
 * Holds the fixed text and icon content that the management screens put into their text-field
 * labels and buttons. Each entry is a composable lambda stored once in this object, so every
 * caller reuses the same instance instead of writing the content inline. Entries without a
 * receiver fit label slots. Entries with a `RowScope` receiver fit Material3 button content slots,
 * whose children are laid out in a row.
 */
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
object ComposableSingletonsManagementScreens {

    internal val shopNameLabel: @Composable () -> Unit = {
        Text(text = "店铺名称")
    }

    internal val shopPhoneLabel: @Composable () -> Unit = {
        Text(text = "联系电话")
    }

    /**
     * The only entry set to 16.sp; the others use the theme's default size or 12.sp.
     */
    internal val saveShopInfoButton: @Composable RowScope.() -> Unit = {
        Text(text = "保存店铺信息", fontSize = 16.sp)
    }

    internal val addCategoryButton: @Composable RowScope.() -> Unit = {
        Text(text = "新增分类")
    }

    internal val addTableButton: @Composable RowScope.() -> Unit = {
        Text(text = "新增桌台")
    }

    /**
     * The row places the chevron, then an `AppSpacing.xs` gap, then the text, left to right;
     * changing the order moves the icon after the text.
     */
    internal val backToSettingsButton: @Composable RowScope.() -> Unit = {
        AppChevronIcon(
            direction = AppChevronDirection.LEFT,
            label = "返回设置",
        )
        Spacer(modifier = Modifier.width(AppSpacing.xs))
        Text(text = "返回设置")
    }

    internal val editCategoryButton: @Composable RowScope.() -> Unit = {
        Text(text = "修改名称")
    }

    internal val deleteCategoryButton: @Composable RowScope.() -> Unit = {
        Text(text = "删除")
    }

    /**
     * 12.sp gives the short-label dish buttons smaller text; the long-label pair below keeps the
     * default size.
     */
    internal val editDishButton: @Composable RowScope.() -> Unit = {
        Text(text = "修改", fontSize = 12.sp)
    }

    internal val deleteDishButton: @Composable RowScope.() -> Unit = {
        Text(text = "删除", fontSize = 12.sp)
    }

    internal val editDishLongLabelButton: @Composable RowScope.() -> Unit = {
        Text(text = "修改商品")
    }

    internal val deleteDishLongLabelButton: @Composable RowScope.() -> Unit = {
        Text(text = "删除商品")
    }

    /**
     * `editButton`, `editTableButton` and `editSectionButton` show the same text but are separate
     * lambdas, so changing one leaves the others as they are.
     */
    internal val editButton: @Composable RowScope.() -> Unit = {
        Text(text = "修改")
    }

    internal val deleteButton: @Composable RowScope.() -> Unit = {
        Text(text = "删除")
    }

    internal val editTableButton: @Composable RowScope.() -> Unit = {
        Text(text = "修改")
    }

    internal val deleteTableButton: @Composable RowScope.() -> Unit = {
        Text(text = "删除")
    }

    internal val categoryNameLabel: @Composable () -> Unit = {
        Text(text = "分类名称")
    }

    internal val saveCategoryButton: @Composable RowScope.() -> Unit = {
        Text(text = "保存")
    }

    internal val cancelCategoryButton: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    internal val dishNameLabel: @Composable () -> Unit = {
        Text(text = "商品名称")
    }

    /**
     * The unit appears only in the label text; nothing here converts or checks the entered price.
     */
    internal val dishPriceLabel: @Composable () -> Unit = {
        Text(text = "价格（元）")
    }

    internal val saveDishButton: @Composable RowScope.() -> Unit = {
        Text(text = "保存")
    }

    internal val cancelDishButton: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    internal val tableNameLabel: @Composable () -> Unit = {
        Text(text = "桌台名称")
    }

    internal val suggestedGuestCountLabel: @Composable () -> Unit = {
        Text(text = "建议就餐人数")
    }

    internal val saveTableButton: @Composable RowScope.() -> Unit = {
        Text(text = "保存")
    }

    internal val cancelTableButton: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    internal val addSectionButton: @Composable RowScope.() -> Unit = {
        Text(text = "新增分区")
    }

    internal val editSectionButton: @Composable RowScope.() -> Unit = {
        Text(text = "修改")
    }

    /**
     * The only entry that sets a color; it reads `colorScheme.error` when composed, so it follows
     * the current theme.
     */
    internal val deleteSectionButton: @Composable RowScope.() -> Unit = {
        Text("删除", color = MaterialTheme.colorScheme.error)
    }

    /**
     * Together with `cancelDeleteButton` below, this gives the two button contents for confirming
     * a delete.
     */
    internal val confirmDeleteButton: @Composable RowScope.() -> Unit = {
        Text(text = "确认删除")
    }

    internal val cancelDeleteButton: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
}
