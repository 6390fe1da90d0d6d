/*
 * Holds fixed composable lambdas that each draw one Text label, for member screens to pass as slot
 * content. Lambdas typed RowScope.() -> Unit fit slots with a RowScope receiver, as Material3
 * button content has. Plain () -> Unit lambdas fit slots without a receiver. Being vals of an
 * object, each lambda is built once, and the same instance is reused on every recomposition.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsMemberScreens {
    val back: @Composable RowScope.() -> Unit = {
        Text(text = "返回")
    }

    val nameOrPhoneLabel: @Composable () -> Unit = {
        Text(text = "姓名或联系电话")
    }

    val addButton: @Composable RowScope.() -> Unit = {
        Text(text = "新增")
    }

    val editButton: @Composable RowScope.() -> Unit = {
        Text(text = "修改")
    }

    val consumptionRecords: @Composable RowScope.() -> Unit = {
        Text(text = "消费记录")
    }

    val pointsDetails: @Composable RowScope.() -> Unit = {
        Text(text = "积分明细")
    }

    val balanceDetails: @Composable RowScope.() -> Unit = {
        Text(text = "余额明细")
    }

    val topUp: @Composable RowScope.() -> Unit = {
        Text(text = "充值")
    }

    /**
     * Same text as balanceDetails but a separate instance, so editing one label leaves the other
     * unchanged; topUpLink, cancelLink and closeButton pair the same way.
     */
    val balanceDetailsLink: @Composable RowScope.() -> Unit = {
        Text(text = "余额明细")
    }

    val topUpLink: @Composable RowScope.() -> Unit = {
        Text(text = "充值")
    }

    val confirmDisable: @Composable RowScope.() -> Unit = {
        Text(text = "确认停用")
    }

    val cancel: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    /**
     * Has no receiver, unlike confirmDisable, so it fits slots that take a plain composable.
     */
    val confirmDisableMember: @Composable () -> Unit = {
        Text(text = "确认停用会员")
    }

    val gotIt: @Composable RowScope.() -> Unit = {
        Text(text = "知道了")
    }

    val close: @Composable RowScope.() -> Unit = {
        Text(text = "关闭")
    }

    /**
     * Sets bold weight; every other label here keeps Text's default weight.
     */
    val selectMember: @Composable () -> Unit = {
        Text(
            text = "选择会员",
            fontWeight = FontWeight.Bold
        )
    }

    val searchHint: @Composable () -> Unit = {
        Text(text = "输入手机号或姓名搜索")
    }

    val quickCreateMember: @Composable RowScope.() -> Unit = {
        Text(text = "快速创建会员")
    }

    val cancelLink: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    val noteLabel: @Composable () -> Unit = {
        Text(text = "备注（最多200字）")
    }

    val closeButton: @Composable RowScope.() -> Unit = {
        Text(text = "关闭")
    }
}
