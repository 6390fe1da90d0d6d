/*
 * Sealed outcome of a time recheck; each of the four variants exposes the resulting LicenseStatus
 * through the shared status property.
 */
package com.miriria.shared

sealed interface TimeRecheckResult {
    val status: LicenseStatus

    data class Authorized(override val status: LicenseStatus) : TimeRecheckResult

    data class Recovered(override val status: LicenseStatus) : TimeRecheckResult

    data class StillAnomalous(override val status: LicenseStatus) : TimeRecheckResult

    data class Expired(override val status: LicenseStatus) : TimeRecheckResult
}
