/*
 * Tests JvmOwnerSecurityService on its own: setting an owner PIN in two steps, verifying it,
 * locking input after repeated failures, and resetting the PIN with a recovery code. The clock is
 * the mutable now field passed as nowProvider, so a test advances time by adding to it rather than
 * sleeping. Each test instance gets a new properties file in a fresh temporary directory.
 */
package com.miriria.shared

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OwnerSecurityServiceTest {
    /**
     * A fixed starting time in epoch milliseconds; only the amounts added to it matter.
     */
    private var now = 1_750_000_000_000L
    private val file = File(Files.createTempDirectory("owner").toFile(), "owner-security.properties")
    private val service = JvmOwnerSecurityService(file, nowProvider = { now }, iterations = 10_000)

    /** Sets the PIN through the two steps (recovery code shown, then confirmed); returns the code. */
    private fun setUpPin(pin: String): String {
        // The cast fails the test if setup returns anything other than RecoveryCodeReady.
        val ready = service.beginSetup(pin, pin) as OwnerSetupResult.RecoveryCodeReady
        // Until the change is confirmed the PIN is only pending, and status still reports it as
        // unconfigured.
        assertFalse(service.status.value.configured)
        assertTrue(service.confirmPendingChange())
        service.clearSession()
        return ready.recoveryCode
    }

    @Test
    fun pinIsSetInTwoStepsThenVerifiedAndRejected() {
        // Setup is refused for 111111, and for a confirmation that differs from the PIN.
        assertTrue(service.beginSetup("111111", "111111") is OwnerSetupResult.Error)
        assertTrue(service.beginSetup("135790", "135791") is OwnerSetupResult.Error)
        setUpPin("135790")
        assertTrue(service.status.value.configured)
        // Once a PIN is configured, beginSetup no longer accepts a new one.
        assertTrue(service.beginSetup("246810", "246810") is OwnerSetupResult.Error)
        assertTrue(service.verifyPin("246810") is OwnerVerifyResult.Invalid)
        // Each wrong PIN raises consecutiveFailures in the status.
        assertEquals(1, service.status.value.consecutiveFailures)
        assertEquals(OwnerVerifyResult.Success, service.verifyPin("135790"))
        // A successful verification opens an owner session.
        assertTrue(service.hasValidSession())
        // A fresh entry is demanded even inside the session.
        assertTrue(service.verifyPin("246810", forceFresh = true) is OwnerVerifyResult.Invalid)
    }

    @Test
    fun fiveFailuresLockInputForThirtySeconds() {
        setUpPin("135790")
        // The first four wrong entries come back Invalid, and the fifth returns Locked(30), a lock
        // of 30 seconds.
        repeat(4) { assertTrue(service.verifyPin("000001") is OwnerVerifyResult.Invalid) }
        assertEquals(OwnerVerifyResult.Locked(30), service.verifyPin("000001"))
        // While the lock lasts, even the correct PIN is refused.
        assertTrue(service.verifyPin("135790") is OwnerVerifyResult.Locked)
        // Moving the clock 31 000 ms passes the 30-second lock; the correct PIN then succeeds and
        // the failure count is back at zero.
        now += 31_000
        assertEquals(OwnerVerifyResult.Success, service.verifyPin("135790"))
        assertEquals(0, service.status.value.consecutiveFailures)
    }

    @Test
    fun recoveryCodeResetsThePin() {
        val code = setUpPin("135790")
        // A recovery code that does not match yields an Error carrying a message.
        assertEquals(OwnerSetupResult.Error("恢复码不正确。"), service.beginRecovery("AAAA-BBBB-CCCC-DDDD", "975310", "975310"))
        // The real code is accepted with surrounding spaces and in lower case.
        val next = service.beginRecovery(" ${code.lowercase()} ", "975310", "975310")
        // Recovery, like setup, returns RecoveryCodeReady and needs the same confirm step before
        // the new PIN applies.
        assertTrue(next is OwnerSetupResult.RecoveryCodeReady)
        assertTrue(service.confirmPendingChange())
        service.clearSession()
        // After the reset the old PIN is refused.
        assertTrue(service.verifyPin("135790") is OwnerVerifyResult.Invalid)
        assertEquals(OwnerVerifyResult.Success, service.verifyPin("975310"))
        // The old recovery code no longer matches.
        assertTrue(service.beginRecovery(code, "864200", "864200") is OwnerSetupResult.Error)
    }
}
