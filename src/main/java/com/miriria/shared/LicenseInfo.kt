/*
 * Holds one license record, with empty or null defaults so a partly known record can still be
 * built; dates are epoch days.
 */
package com.miriria.shared

data class LicenseInfo(
    val licenseId: String = "",
    val customerName: String = "",
    val customerPhone: String = "",
    val licenseType: String = "",
    val issuedEpochDay: Long? = null,
    val startEpochDay: Long? = null,
    val expiryEpochDay: Long? = null,
    val deviceCode: String = "",
    val versionRange: String = "1.x",
    val trialDays: Int? = null,
    val trialOrderLimit: Int? = null,
    val note: String = "",
)
