/*
 * Blocks business writes unless the license status allows writing; ordinary writes read the
 * current status, while checkout first refreshes it using the paid order count.
 */
package com.miriria.shared

class LicenseBusinessWriteGuard(
    private val service: LicenseService,
) : BusinessWriteGuard {
    override fun requireWriteAccess() {
        if (!service.status.value.canWrite) throw ReadOnlyModeException()
    }

    override fun requireCheckoutAccess(paidOrderCount: Long) {
        if (!service.refreshWithPaidOrderCount(paidOrderCount).canWrite) {
            throw ReadOnlyModeException()
        }
    }
}
