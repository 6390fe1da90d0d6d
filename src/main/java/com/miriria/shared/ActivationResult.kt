/*
 * Activation outcome: a license status on success, otherwise an error message.
 */
package com.miriria.shared

sealed interface ActivationResult {
    data class Success(val status: LicenseStatus) : ActivationResult
    data class Error(val message: String) : ActivationResult
}
