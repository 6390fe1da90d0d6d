/*
 * Holds one audit entry for a sensitive owner operation; only operation, result and businessKey
 * are required, and operatedAt defaults to the epoch-millisecond time at which the record is
 * constructed.
 */
package com.miriria.shared

import kotlin.time.Clock

data class OwnerOperationRecord(
    val operation: SensitiveOperation,
    val result: String,
    val targetType: String = "",
    val targetId: String = "",
    val targetSummary: String = "",
    val amountFen: Long? = null,
    val reason: String = "",
    val noteSummary: String = "",
    val verifiedByPin: Boolean = false,
    val usedRecoveryCode: Boolean = false,
    val operatorId: String = "",
    val operatorName: String = "",
    val failureCode: String = "",
    val businessKey: String,
    val operatedAt: Long = Clock.System.now().toEpochMilliseconds(),
)
