/*
 * Snapshot of one device's licence state. The mode alone decides whether writing is allowed; the
 * other fields carry expiry, trial order counts and read-only details for display and audit.
 */
package com.miriria.shared

data class LicenseStatus(
    val mode: LicenseMode,
    val deviceCode: String,
    val remainingDays: Int? = null,
    val expiryEpochDay: Long? = null,
    val licenseId: String? = null,
    val message: String = "",
    val readOnlyReason: ReadOnlyReason? = null,
    val info: LicenseInfo? = null,
    val trialOrderLimit: Int? = null,
    val trialOrderUsed: Long? = null
) {
    /**
     * True for all modes except EXPIRED and TIME_ANOMALY, which leave the app read-only.
     */
    val canWrite: Boolean
        get() = mode == LicenseMode.TRIAL ||
            mode == LicenseMode.LIMITED ||
            mode == LicenseMode.PERMANENT ||
            mode == LicenseMode.NOT_STARTED
}
