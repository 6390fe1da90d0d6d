/*
 * Records whether an authorization was backed by PIN entry or a recovery code.
 */
package com.miriria.shared

data class OwnerAuthorizationEvidence(
    val verifiedByPin: Boolean,
    val usedRecoveryCode: Boolean = false,
)
