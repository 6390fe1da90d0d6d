/*
 * Owner verification ends in success, an invalid attempt with a message, a lockout giving the
 * remaining seconds, or an error.
 */
package com.miriria.shared

sealed interface OwnerVerifyResult {
    data object Success : OwnerVerifyResult
    data class Invalid(val message: String) : OwnerVerifyResult
    data class Locked(val remainingSeconds: Long) : OwnerVerifyResult
    data class Error(val message: String) : OwnerVerifyResult
}
