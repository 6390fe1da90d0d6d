package com.miriria.shared

import androidx.compose.ui.unit.dp

/**
 * Small spacing scale for UI-only layout decisions.
 */
object AppSpacing {
    /**
     * Each step adds 4 dp, from 4 dp up to 24 dp.
     */
    val xxs = 4.dp
    val xs = 8.dp
    val sm = 12.dp
    val md = 16.dp
    val lg = 20.dp
    val xl = 24.dp
}
