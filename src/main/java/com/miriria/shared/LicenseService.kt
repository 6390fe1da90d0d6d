/*
 * Declares observable license status plus operations to start a trial, refresh, activate and
 * recheck device time.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.StateFlow

interface LicenseService {
    val status: StateFlow<LicenseStatus>
    fun startTrialIfNeeded(): LicenseStatus
    fun refresh(): LicenseStatus
    /**
     * Unless overridden, the paid order count is ignored and a plain refresh runs.
     */
    fun refreshWithPaidOrderCount(paidOrderCount: Long): LicenseStatus = refresh()
    fun activate(code: String): ActivationResult
    fun recheckDeviceTime(): TimeRecheckResult
}
