/*
 * Sealed outcome of reversing a top-up, where Success carries the topUpId and the resulting
 * balanceAfterFen, and each of the six other cases is a stateless data object.
 */
package com.miriria.shared

sealed interface TopUpReversalResult {
    data class Success(
        val topUpId: Long,
        val balanceAfterFen: Long,
    ) : TopUpReversalResult

    data object AlreadyReversed : TopUpReversalResult

    data object InsufficientBalance : TopUpReversalResult

    data object NotFound : TopUpReversalResult

    data object Cancelled : TopUpReversalResult

    data object Duplicate : TopUpReversalResult

    data object Failure : TopUpReversalResult
}
