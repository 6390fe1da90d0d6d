/*
 * Exposes lazily built, name-keyed Compose resource lookup maps on Res, and opts into the
 * library's internal resource API to do so. The drawable, string, string-array and plural maps are
 * created empty. Only the font map is passed to a collector before it is returned.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package com.miriria.shared

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    mutableMapOf<String, DrawableResource>()
}

internal val Res.allStringResources: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>()
}

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>()
}

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>()
}

internal val Res.allFontResources: Map<String, FontResource> by lazy {
    // The collector runs once, on first read, and later reads reuse that same map.
    mutableMapOf<String, FontResource>().also { _collectCommonMainFont0Resources(it) }
}
