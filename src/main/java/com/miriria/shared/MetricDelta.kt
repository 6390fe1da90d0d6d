package com.miriria.shared

/** 指标变化：差额（分）+ 百分比；hasBase 表示是否有可比基数。 */
data class MetricDelta(
    val deltaFen: Long,
    val deltaPct: Double?,
    val hasBase: Boolean,
)
