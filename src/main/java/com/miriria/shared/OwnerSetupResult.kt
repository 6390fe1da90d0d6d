/*
 * Owner setup ends either with a recovery code or with an error message.
 */
package com.miriria.shared

sealed interface OwnerSetupResult {
    data class RecoveryCodeReady(val recoveryCode: String) : OwnerSetupResult
    data class Error(val message: String) : OwnerSetupResult
}
