/*
 * Answers LicenseTimeProvider queries with the current time from currentTimeMillis(), in
 * milliseconds.
 */
package com.miriria.shared

object SystemLicenseTimeProvider : LicenseTimeProvider {
    override fun nowMillis(): Long = currentTimeMillis()
}
