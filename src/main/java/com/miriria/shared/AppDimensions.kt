package com.miriria.shared

import androidx.compose.ui.unit.dp

/**
 * Fixed layout dimensions.
 */
object AppDimensions {
    // Interaction targets
    val TouchTarget = 48.dp
    /**
     * Taller than TouchTarget, so compact fields still meet touch size.
     */
    val CompactField = 52.dp

    // Window gutters
    val PhoneGutter = 16.dp
    /**
     * Gutters grow by 4 dp per window class.
     */
    val TabletGutter = 20.dp
    val DesktopGutter = 24.dp

    // Shell and canvas widths
    val DesktopNavigationWidth = 216.dp
    val ReadableContentMaxWidth = 1180.dp
    val FormMaxWidth = 760.dp

    // Shape tokens
    val DialogRadius = 16.dp
    val CardRadius = 14.dp
    val ControlRadius = 10.dp
}
