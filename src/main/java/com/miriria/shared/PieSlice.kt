package com.miriria.shared

import androidx.compose.ui.graphics.Color

/**
 * 饼图分片数据
 */
data class PieSlice(
    val label: String,
    val value: Float,
    val color: Color
)
