/*
 * Bundles change figures for three report metrics, plus a flag telling whether a previous period
 * exists to compare against.
 */
package com.miriria.shared

data class ReportPeriodCompare(
    val revenue: MetricDelta,
    val order: MetricDelta,
    val avg: MetricDelta,
    val hasPrevious: Boolean
)
