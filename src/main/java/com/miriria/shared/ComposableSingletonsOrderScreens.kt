/*
 * Fixed Chinese-language text composables for order and refund screens, each emitting one Text
 * with a literal string and no parameters or state. Most take a RowScope receiver, so they can be
 * called only inside a Row-scoped lambda such as a button's content, while the refund amount and
 * refund note labels have none and fit any composable slot.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ReturnToLedgerLabel() {
    Text(text = "返回账本")
}

@Composable
internal fun RowScope.MinusLabel() {
    // Uses full-width minus and plus characters rather than ASCII '-' and '+'.
    Text(text = "－")
}

@Composable
internal fun RowScope.PlusLabel() {
    Text(text = "＋")
}

@Composable
internal fun RefundAmountLabel() {
    Text(text = "退款金额（元）")
}

@Composable
internal fun RowScope.RefundPartialDishesLabel() {
    Text(text = "退部分菜品")
}

@Composable
internal fun RowScope.RefundPartialAmountLabel() {
    Text(text = "退部分金额")
}

@Composable
internal fun RowScope.RefundWholeOrderLabel() {
    Text(text = "整单退款")
}

@Composable
internal fun RowScope.CloseLabel() {
    Text(text = "关闭")
}

@Composable
internal fun RowScope.NextStepLabel() {
    Text(text = "下一步")
}

/**
 * Shows the same text as NextStepLabel, but editing one leaves the other unchanged.
 */
@Composable
internal fun RowScope.NextStepLabelSecond() {
    Text(text = "下一步")
}

@Composable
internal fun RowScope.ConfirmRefundLabel() {
    Text(text = "确认退款")
}

@Composable
internal fun RowScope.CancelLabel() {
    Text(text = "取消")
}

@Composable
internal fun RowScope.CancelLabelSecond() {
    Text(text = "取消")
}

@Composable
internal fun RowScope.CancelLabelThird() {
    Text(text = "取消")
}

@Composable
internal fun RowScope.ReturnToEditLabel() {
    Text(text = "返回修改")
}

@Composable
internal fun RefundNoteLabel() {
    Text(text = "退款备注（最多200字）")
}

@Composable
internal fun RefundNoteLabelSecond() {
    Text(text = "退款备注（最多200字）")
}
