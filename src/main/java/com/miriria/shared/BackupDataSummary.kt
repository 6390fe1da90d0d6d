/*
 * Record counts per kind of data in a backup, plus the shop name; the wallet, top-up and
 * wallet-transaction counts default to zero.
 */
package com.miriria.shared

data class BackupDataSummary(
    val shopName: String,
    val categoryCount: Long,
    val dishCount: Long,
    val tableCount: Long,
    val paidOrderCount: Long,
    val reservationCount: Long,
    val memberCount: Long,
    val expenseCount: Long,
    val refundCount: Long,
    val walletCount: Long = 0,
    val topUpCount: Long = 0,
    val walletTransactionCount: Long = 0
)
