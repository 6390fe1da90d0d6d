/*
 * Keeps the queue screens' fixed Chinese button labels, the note field label and the party-size
 * plus and minus icons as composable lambdas in a single object, so each lambda is built once and
 * the same instance is passed on every recomposition.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import compose.icons.FeatherIcons
import compose.icons.feathericons.Minus
import compose.icons.feathericons.Plus

// Shared button labels and icons used by the queue screens.
internal object ComposableSingletonsQueueScreensKt {
    /**
     * The RowScope receiver matches the content slot of a Material 3 button, so these labels can
     * be passed straight to one.
     */
    internal val completeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("完成")
    }

    internal val skipButtonLabel: @Composable RowScope.() -> Unit = {
        Text("过号")
    }

    internal val callButtonLabel: @Composable RowScope.() -> Unit = {
        Text("叫号")
    }

    /**
     * The content description gives screen readers text for an icon-only control; both party-size
     * icons are drawn at 18 dp.
     */
    internal val increasePartySizeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = FeatherIcons.Plus, contentDescription = "增加人数",
            modifier = Modifier
                .size(18.dp)
        )
    }

    internal val decreasePartySizeIcon: @Composable () -> Unit = {
        Icon(
            FeatherIcons.Minus, "减少人数", modifier =
                Modifier.size(18.dp)
        )
    }

    internal val takeNumberButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            "取号"
        )
    }

    internal val noteFieldLabel: @Composable () -> Unit = {
        Text("备注（选填，如「靠窗」「大桌」）")
    }

    internal val callNextButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            "叫下一位"
        )
    }
}
