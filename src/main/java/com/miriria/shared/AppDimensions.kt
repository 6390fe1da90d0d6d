package com.miriria.shared

import androidx.compose.ui.unit.dp

/**
 * Fixed layout dimensions.
 */
object AppDimensions {
    // Interaction targets
    val touchTarget = 48.dp
    /**
     * Taller than TouchTarget, so compact fields still meet touch size.
     */
    val compactField = 52.dp

    // Window gutters
    val phoneGutter = 16.dp
    /**
     * Gutters grow by 4 dp per window class.
     */
    val tabletGutter = 20.dp
    val desktopGutter = 24.dp

    // Shell and canvas widths
    val desktopNavigationWidth = 216.dp
    val readableContentMaxWidth = 1180.dp
    val formMaxWidth = 760.dp

    // Shape tokens
    val dialogRadius = 16.dp
    val cardRadius = 14.dp
    val controlRadius = 10.dp
}
