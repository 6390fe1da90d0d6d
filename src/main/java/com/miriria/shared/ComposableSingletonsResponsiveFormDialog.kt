package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared, state-free content lambda, reused on every recomposition.
 */
internal object `ComposableSingletons$ResponsiveFormDialogKt` {
  internal val `lambda$-252454035`: @Composable RowScope.() -> Unit = {
    Text(text = "\u53d6\u6d88")
  }
}
