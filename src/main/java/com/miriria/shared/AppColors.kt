package com.miriria.shared

import androidx.compose.ui.graphics.Color

/**
 * Each value is 0xAARRGGBB. The leading FF makes every color fully opaque.
 */
object AppColors {
    // Primary
    val Primary          = Color(0xFFE0583C)
    /**
     * A darker shade of Primary, for the pressed state.
     */
    val PrimaryPressed   = Color(0xFFC6472F)
    /**
     * Each Soft token is a pale tint of its matching base color.
     */
    val PrimarySoft      = Color(0xFFFFEEE8)

    // Neutral system
    val Background       = Color(0xFFF6F7F5)
    val Surface          = Color(0xFFFFFEFC)
    val SurfaceMuted     = Color(0xFFF0F2EF)
    val TextPrimary      = Color(0xFF202522)
    val TextSecondary    = Color(0xFF606A65)
    val Border           = Color(0xFFDDE2DE)
    val BorderStrong     = Color(0xFFC9D0CB)

    // Status
    val Success          = Color(0xFF267453)
    val SuccessSoft      = Color(0xFFE7F3EC)
    val Warning          = Color(0xFFB86208)
    val WarningSoft      = Color(0xFFFFF1DA)
    val Danger           = Color(0xFFB93636)
    val DangerSoft       = Color(0xFFFFEAEA)

    // Navigation
    val Navigation         = Color(0xFF20302B)
    val NavigationSelected = Color(0xFF31443E)
    val NavigationText     = Color(0xFFF7FAF8)
    val NavigationMuted    = Color(0xFFBBC7C1)

    // Table reservation status colors
    val TableReservedUpcoming = Color(0xFFFFF4D6)
    val TableReservedWaiting  = Color(0xFFEDE9FE)
}
