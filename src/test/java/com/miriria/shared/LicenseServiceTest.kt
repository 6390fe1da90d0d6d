/*
 * Tests JvmLicenseService with a fixed UTC zone and a clock read from the mutable now field.
 * Moving now therefore drives the trial, its expiry and clock-anomaly detection. A service built
 * again on the same state file stands for an app restart. LicenseBusinessWriteGuard is checked to
 * refuse writes once the licence is read-only. Device codes are checked for format, stability and
 * per-device difference.
 */
package com.miriria.shared

import java.io.File
import java.nio.file.Files
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LicenseServiceTest {
    private val day = 24L * 60 * 60 * 1000
    private val start = 1_750_000_000_000L
    /**
     * The time provider reads this field each time it is called, so later assignments take effect
     * without rebuilding the service.
     */
    private var now = start
    private val dir: File = Files.createTempDirectory("license").toFile()

    /**
     * Every call points at the same state file, so a second service sees the first one's stored
     * trial.
     */
    private fun service(platformId: String = "AND|device-1") = JvmLicenseService(
        stateFile = File(dir, "license-state.properties"),
        stablePlatformId = platformId,
        zoneId = ZoneOffset.UTC,
        timeProvider = { now },
    )

    @Test
    fun trialRunsThirtyDaysThenTurnsReadOnly() {
        val license = service()
        assertEquals(LicenseMode.NOT_STARTED, license.refresh().mode)
        val trial = license.startTrialIfNeeded()
        assertEquals(LicenseMode.TRIAL, trial.mode)
        assertEquals(30, trial.remainingDays)
        val guard = LicenseBusinessWriteGuard(license)
        guard.requireWriteAccess()

        // On day 29 a restarted service still reports TRIAL. On day 30 the trial has run out.
        now = start + 29 * day
        assertEquals(LicenseMode.TRIAL, service().startTrialIfNeeded().mode)
        now = start + 30 * day
        val expired = license.refresh()
        assertEquals(LicenseMode.EXPIRED, expired.mode)
        assertEquals(ReadOnlyReason.TRIAL_EXPIRED, expired.readOnlyReason)
        // A restart does not start a fresh trial.
        assertEquals(LicenseMode.EXPIRED, service().startTrialIfNeeded().mode)
        assertTrue(runCatching { guard.requireWriteAccess() }.exceptionOrNull() is ReadOnlyModeException)
    }

    @Test
    fun clockSetBackIsATimeAnomalyUntilCorrected() {
        val license = service()
        license.startTrialIfNeeded()
        // The clock goes forward to day 2 and then back to day 1, below the time already seen,
        // which puts the licence into TIME_ANOMALY.
        now = start + 2 * day
        license.refresh()
        now = start + day
        val anomaly = license.refresh()
        assertEquals(LicenseMode.TIME_ANOMALY, anomaly.mode)
        assertEquals(ReadOnlyReason.TIME_ANOMALY, anomaly.readOnlyReason)
        // While now is still behind the last seen time, a recheck keeps the anomaly.
        assertTrue(license.recheckDeviceTime() is TimeRecheckResult.StillAnomalous)
        // One minute past the latest time seen is enough to recover, and the mode goes back to
        // TRIAL.
        now = start + 2 * day + 60_000
        assertTrue(license.recheckDeviceTime() is TimeRecheckResult.Recovered)
        assertEquals(LicenseMode.TRIAL, license.status.value.mode)
    }

    @Test
    fun deviceCodeIsStableAndPrefixedByPlatform() {
        val code = JvmLicenseService.deviceCode("AND|device-1")
        // The expected code is the platform prefix followed by three dash-separated groups of four
        // characters from A-Z and 2-9.
        assertTrue(code, Regex("AND(-[A-Z2-9]{4}){3}").matches(code))
        assertEquals(code, service().status.value.deviceCode)
        assertNotEquals(code, JvmLicenseService.deviceCode("AND|device-2"))
        assertTrue(JvmLicenseService.deviceCode("WIN|device-1").startsWith("WIN-"))
    }

    @Test
    fun noActivationCodePassesTheCheck() {
        val license = service()
        license.startTrialIfNeeded()
        // Empty text, a code in device-code form and a two-part dotted token are all rejected, and
        // the trial is left unchanged.
        listOf("", "AND-ABCD-EFGH-JKLM", "eyJhIjoiYiJ9.c2lnbmF0dXJl").forEach { code ->
            assertTrue(license.activate(code) is ActivationResult.Error)
        }
        assertEquals(LicenseMode.TRIAL, license.refresh().mode)
    }
}
