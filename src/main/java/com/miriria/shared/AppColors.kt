/*
 * A fixed palette of opaque ARGB colors, since every hex value begins with FF. The colors are
 * grouped into primary, neutral, status, navigation and table reservation shades. Each status tone
 * pairs a strong color with a pale soft background.
 */
package com.miriria.shared

import androidx.compose.ui.graphics.Color

object AppColors {
    // Primary
    val primary          = Color(0xFFE0583C)
    /**
     * A darker primary, named for the pressed state.
     */
    val primaryPressed   = Color(0xFFC6472F)
    val primarySoft      = Color(0xFFFFEEE8)

    // Neutral system
    val background       = Color(0xFFF6F7F5)
    val surface          = Color(0xFFFFFEFC)
    val surfaceMuted     = Color(0xFFF0F2EF)
    val textPrimary      = Color(0xFF202522)
    val textSecondary    = Color(0xFF606A65)
    val border           = Color(0xFFDDE2DE)
    val borderStrong     = Color(0xFFC9D0CB)

    // Status
    val success          = Color(0xFF267453)
    /**
     * A pale background to pair with the success color.
     */
    val successSoft      = Color(0xFFE7F3EC)
    val warning          = Color(0xFFB86208)
    val warningSoft      = Color(0xFFFFF1DA)
    val danger           = Color(0xFFB93636)
    val dangerSoft       = Color(0xFFFFEAEA)

    // Navigation
    val navigation         = Color(0xFF20302B)
    /**
     * Slightly lighter than navigation, and named for the selected entry.
     */
    val navigationSelected = Color(0xFF31443E)
    val navigationText     = Color(0xFFF7FAF8)
    val navigationMuted    = Color(0xFFBBC7C1)

    // Table reservation status colors
    val tableReservedUpcoming = Color(0xFFFFF4D6)
    val tableReservedWaiting  = Color(0xFFEDE9FE)
}
