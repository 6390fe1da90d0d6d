/*
 * Sealed outcome of a top-up, where only Success carries data (the created MemberTopUpEntity and
 * the Long balanceAfterFen) and each of the six other cases is a stateless data object.
 */
package com.miriria.shared

sealed interface TopUpResult {
    data class Success(
        val topUp: MemberTopUpEntity,
        val balanceAfterFen: Long,
    ) : TopUpResult

    data object MemberNotFound : TopUpResult

    data object MemberInactive : TopUpResult

    data object WalletNotFound : TopUpResult

    data object Duplicate : TopUpResult

    data object BalanceLimitExceeded : TopUpResult

    data object Failure : TopUpResult
}
