/*
 * Summary figures produced by tableTurnoverStats: counts, turnover and minute averages.
 */
package com.miriria.shared

data class TableTurnoverStats(
    val tableCount: Int,
    val dineInOrderCount: Int,
    val turnoversPerTable: Double,
    val averageDiningMinutes: Double,
    val medianDiningMinutes: Double,
)
