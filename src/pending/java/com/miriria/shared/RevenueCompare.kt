package com.miriria.shared

/**
 * Amounts are in fen; deltaPct is nullable, and hasBase marks whether a base existed.
 */
data class RevenueCompare(
    val deltaFen: Long,
    val deltaPct: Double?,
    val hasBase: Boolean
)
