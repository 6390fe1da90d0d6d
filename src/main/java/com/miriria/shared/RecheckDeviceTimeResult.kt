/*
 * Forwards a device-time recheck to the license service and returns its result unchanged.
 */
package com.miriria.shared

internal suspend fun recheckDeviceTimeResult(
    service: LicenseService,
): TimeRecheckResult {
    return service.recheckDeviceTime()
}
