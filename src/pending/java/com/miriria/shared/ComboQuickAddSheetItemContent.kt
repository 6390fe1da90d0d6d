package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

private class ComboQuickAddSheetItemContent(
  private val items: List<ComboDefEntity>,
  private val onPick: (ComboDefEntity) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  public override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var dirty = changed
    // When the 0x6 bits say nothing about scope, ask the composer and record 0x4 (changed) or 0x2
    // (same).
    if (changed and 0x6 == 0) {
      dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
    }
    // Same for index in the 0x30 bits: 0x20 means changed, 0x10 means same.
    if (changed and 0x30 == 0) {
      dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
    }
    // The body is skipped only when both scope and index are reported unchanged and skipping is
    // allowed.
    if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(
            802480018,
            dirty,
            -1,
            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
        )
      }
      // Throws if index is outside items.
      val entity: ComboDefEntity = items[index]
      composer.startReplaceGroup(955602823)
      sourceInformation(
          composer,
          "CN(combo)*253@11856L17,253@11925L120,253@11839L206:ComboScreens.kt#lfyk53",
      )
      sourceInformationMarkerStart(composer, -1493194401, "CC(remember):ComboScreens.kt#9igjgp")
      // The click lambda is rebuilt only when onPick or the entity instance changes, so Button
      // otherwise keeps the same onClick.
      val key1: Boolean = composer.changed(onPick) or composer.changedInstance(entity)
      var it: Any? = composer.rememberedValue()
      // Composer.Empty means nothing was remembered yet, as on first composition.
      if (key1 || it === Composer.Empty) {
        it = { onPick(entity) }
        composer.updateRememberedValue(it)
      }
      sourceInformationMarkerEnd(composer)
      Button(
          onClick = it as Function0<Unit>,
          modifier = Modifier.fillMaxWidth().height(48.dp),
          content = rememberComposableLambda(
              -1475921826,
              true,
          ) { rowScope: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C254@11955L64:ComboScreens.kt#lfyk53")
            // The label is recomposed only when its row scope changed or skipping is not allowed.
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 1)) {
              if (isTraceInProgress()) {
                traceEventStart(
                    -1475921826,
                    changed,
                    -1,
                    "com.miriria.shared.ComboQuickAddSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ComboScreens.kt:254)",
                )
              }
              // Long names are cut to one line with an ellipsis so the button keeps its 48 dp
              // height.
              Text(
                  text = entity.name,
                  maxLines = 1,
                  overflow = TextOverflow.Ellipsis,
              )
              if (isTraceInProgress()) {
                traceEventEnd()
              }
            } else {
              composer.skipToGroupEnd()
            }
          } as @Composable RowScope.() -> Unit,
      )
      // Closes the group opened by startReplaceGroup; the two calls must stay paired.
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
