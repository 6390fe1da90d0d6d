package com.miriria.shared

import androidx.compose.ui.graphics.Color

/**
 * value is display-ready text; compareLabel is nullable.
 */
internal data class KpiItem(val label: String, val value: String, val valueColor: Color, val compareLabel: String?)
