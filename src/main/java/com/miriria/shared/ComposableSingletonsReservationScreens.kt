package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Holds fixed text content as shared lambdas. None captures state, so each instance is reused on
 * every recomposition instead of being rebuilt.
 */
internal object `ComposableSingletons$ReservationScreensKt` {
  /**
   * maxLines = 1 keeps this label on one line, cutting it off rather than wrapping when the row is
   * narrow.
   */
  internal val `lambda$700253432`: @Composable RowScope.() -> Unit = {
    Text(text = "\u4eca\u5929", maxLines = 1)
  }

  internal val `lambda$-1764694136`: @Composable RowScope.() -> Unit = {
    Text(text = "\u65b0\u589e\u9884\u7ea6")
  }

  internal val `lambda$-1812944164`: @Composable () -> Unit = {
    Text(text = "\u53d6\u6d88\u9884\u7ea6", fontWeight = FontWeight.Bold)
  }

  internal val `lambda$-911876229`: @Composable () -> Unit = {
    Text(
        text =
            "\u786e\u5b9a\u53d6\u6d88\u8be5\u9884\u7ea6\u5417\uff1f\u53d6\u6d88\u540e\u8bb0\u5f55\u4ecd\u4f1a\u4fdd\u7559\u3002",
    )
  }

  internal val `lambda$532038256`: @Composable RowScope.() -> Unit = {
    Text(text = "\u786e\u8ba4\u53d6\u6d88")
  }

  internal val `lambda$-443531199`: @Composable RowScope.() -> Unit = {
    Text(text = "\u8fd4\u56de")
  }

  internal val `lambda$-363702653`: @Composable () -> Unit = {
    Text(text = "\u9884\u7ea6\u63d0\u793a", fontWeight = FontWeight.Bold)
  }

  internal val `lambda$1304176751`: @Composable RowScope.() -> Unit = {
    Text(text = "\u77e5\u9053\u4e86")
  }

  /**
   * The 200 in this label is display text only; nothing here enforces a length limit.
   */
  internal val `lambda$-2062303015`: @Composable () -> Unit = {
    Text(text = "\u5907\u6ce8\uff08\u6700\u591a200\u5b57\uff09")
  }

  internal val `lambda$-351113350`: @Composable () -> Unit = {
    Text(text = "\u9009\u62e9\u65e5\u671f")
  }

  internal val `lambda$-1133296117`: @Composable () -> Unit = {
    Text(text = "\u65e5\u671f\uff08yyyy-MM-dd\uff09")
  }

  internal val `lambda$-133596314`: @Composable RowScope.() -> Unit = {
    Text(text = "\u786e\u5b9a")
  }

  internal val `lambda$-834120971`: @Composable RowScope.() -> Unit = {
    Text(text = "\u53d6\u6d88")
  }
}
