/*
 * Immutable data for one owner operation: when it ran, its type and result, its target,
 * verification flags, operator details and a business key.
 */
package com.miriria.shared

/**
 * Callers must supply the eight parameters that have no default; id defaults to 0, amountFen to
 * null and the other strings to empty.
 */
data class OwnerOperationLogEntity(
    val id: Long = 0,
    val operatedAt: Long,
    val operationType: String,
    val result: String,
    val targetType: String = "",
    val targetId: String = "",
    val targetSummary: String = "",
    val amountFen: Long? = null,
    val reason: String = "",
    val noteSummary: String = "",
    val platform: String,
    val appVersion: String,
    val verifiedByPin: Boolean,
    val usedRecoveryCode: Boolean,
    val operatorId: String = "",
    val operatorName: String = "",
    val failureCode: String = "",
    val businessKey: String,
)
