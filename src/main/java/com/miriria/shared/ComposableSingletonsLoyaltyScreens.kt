/*
 * Holds constant Compose lambdas that each render one fixed label with Text, so callers reuse one
 * instance rather than building a new lambda on each composition.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public final object ComposableSingletonsLoyaltyScreensKt {

    /**
     * The RowScope receiver lets these fit slots whose content is laid out in a row, such as
     * button bodies.
     */
    internal val backButtonLabel: (@Composable() (RowScope.() -> Unit)) = { Text(text = "返回") }

    internal val addCouponButtonLabel: (@Composable() (RowScope.() -> Unit)) = { Text(text = "新增优惠券") }

    internal val cancelButtonLabel: (@Composable() (RowScope.() -> Unit)) = { Text(text = "取消") }

    internal val acknowledgeButtonLabel: (@Composable() (RowScope.() -> Unit)) = { Text(text = "知道了") }

    /**
     * These take no receiver, which suits slots such as field labels; their texts state input
     * limits, such as 40 characters or a discount from 1 to 10.
     */
    internal val couponNameFieldLabel: (@Composable() (() -> Unit)) = { Text(text = "优惠券名称（最多40字）") }

    internal val discountFieldLabel: (@Composable() (() -> Unit)) = { Text(text = "折扣（1-10，例如 8.5 表示 8.5 折）") }

    internal val startDateFieldLabel: (@Composable() (() -> Unit)) = { Text(text = "开始日期 yyyy-MM-dd") }

    internal val endDateFieldLabel: (@Composable() (() -> Unit)) = { Text(text = "结束日期 yyyy-MM-dd") }
}
