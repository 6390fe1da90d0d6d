/*
 * Declares the noto_sans_sc font as a lazily built FontResource backed by one bundled TTF path.
 * The collector function registers that font under its name in a map supplied by the caller.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package com.miriria.shared

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Prefix shared by this module's resource paths.
 */
private const val MD: String = "composeResources/com.miriria.shared/"

internal val Res.font.noto_sans_sc: FontResource by lazy {
  FontResource(
    "font:noto_sans_sc",
      setOf(
        ResourceItem(setOf(),
        "${MD}font/noto_sans_sc.ttf", -1, -1),
      )
  )
}

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // The key is the resource name without its "font:" prefix.
  map.put("noto_sans_sc", Res.font.noto_sans_sc)
}
