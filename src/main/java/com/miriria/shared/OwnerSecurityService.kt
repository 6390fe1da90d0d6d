/*
 * Contract for owner-PIN handling: current state is published as a StateFlow, while setup,
 * recovery and PIN change each report an OwnerSetupResult that is then confirmed or cancelled.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.StateFlow

interface OwnerSecurityService {
    val status: StateFlow<OwnerSecurityStatus>
    fun beginSetup(pin: String, confirmation: String): OwnerSetupResult
    fun verifyPin(pin: String, forceFresh: Boolean = false): OwnerVerifyResult
    fun beginRecovery(recoveryCode: String, newPin: String, confirmation: String): OwnerSetupResult
    fun beginPinChange(currentPin: String, newPin: String, confirmation: String): OwnerSetupResult
    fun confirmPendingChange(): Boolean
    fun cancelPendingChange()
    fun hasValidSession(): Boolean
    fun manualLock()
    fun clearSession()
}
