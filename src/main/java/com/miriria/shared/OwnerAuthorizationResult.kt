/*
 * Result of authorize: success with evidence, failure with a message, or cancellation by the user.
 */
package com.miriria.shared

sealed interface OwnerAuthorizationResult {
    data class Success(
        val evidence: OwnerAuthorizationEvidence,
    ) : OwnerAuthorizationResult

    data class Failed(
        val message: String,
    ) : OwnerAuthorizationResult

    data object Cancelled : OwnerAuthorizationResult
}
