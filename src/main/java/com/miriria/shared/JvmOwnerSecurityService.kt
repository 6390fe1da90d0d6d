/*
 * Keeps an owner PIN and a recovery code as salted PBKDF2 hashes in a properties file, together
 * with a failure counter, a lockout deadline and an in-memory five-minute session. Setup, PIN
 * change and recovery each check their input and then stage a Pending PIN with a freshly generated
 * recovery code. The file changes only when confirmPendingChange hashes both values and rewrites
 * it. verifyPin reads the file on every call, counts wrong entries through registerFailure and
 * resets the counters on success. Each successful write is followed by refreshStatus, so the
 * status flow mirrors the stored properties plus the session deadline.
 */
package com.miriria.shared

import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Properties
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.time.Clock

/**
 * nowProvider supplies epoch milliseconds for every time check. iterations applies only to newly
 * written hashes, because verification uses the count stored beside each hash.
 */
class JvmOwnerSecurityService(
    private val stateFile: File,
    private val nowProvider: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    private val iterations: Int = DEFAULT_ITERATIONS
) : OwnerSecurityService {
    companion object {
        private const val ALGORITHM = "PBKDF2WithHmacSHA256"
        private const val SESSION_MILLIS = 5 * 60 * 1000L
        const val DEFAULT_ITERATIONS = 210_000
    }

    private val random = SecureRandom()
    // Built from the file at construction, before sessionUntil is assigned, so the first status
    // never reports a session.
    private val _status = MutableStateFlow(loadStatus())
    override val status: StateFlow<OwnerSecurityStatus> = _status

    // Session deadline in epoch milliseconds, where 0 means no session. It is never persisted, so
    // a new instance always starts without a session.
    private var sessionUntil = 0L
    // Holds the plaintext PIN and recovery code between a begin call and confirmPendingChange or
    // cancelPendingChange.
    private var pending: Pending? = null

    override fun beginSetup(pin: String, confirmation: String): OwnerSetupResult {
        if (_status.value.configured) {
            return OwnerSetupResult.Error("老板密钥已经设置，只能验证原密钥后修改。")
        }
        validateOwnerPin(pin, confirmation)?.let { return OwnerSetupResult.Error(it) }
        return prepare(pin)
    }

    override fun beginPinChange(
        currentPin: String,
        newPin: String,
        confirmation: String
    ): OwnerSetupResult {
        // forceFresh = true makes an open session unable to skip re-entering the current PIN. A
        // wrong PIN here counts toward the lockout.
        when (val verification = verifyPin(currentPin, forceFresh = true)) {
            OwnerVerifyResult.Success -> Unit
            is OwnerVerifyResult.Invalid -> return OwnerSetupResult.Error(verification.message)
            is OwnerVerifyResult.Locked -> return OwnerSetupResult.Error(
                "输入错误次数过多，请在${verification.remainingSeconds}秒后重试。"
            )
            is OwnerVerifyResult.Error -> return OwnerSetupResult.Error(verification.message)
        }
        validateOwnerPin(newPin, confirmation)?.let { return OwnerSetupResult.Error(it) }
        return prepare(newPin)
    }

    override fun beginRecovery(
        recoveryCode: String,
        newPin: String,
        confirmation: String
    ): OwnerSetupResult {
        val properties = readProperties()
            ?: return OwnerSetupResult.Error("尚未设置老板密钥。")
        // Recovery shares the failure counter and lockout with PIN entry, so guessing either one
        // advances the same lock.
        if (isLocked(properties)) return lockedError(properties)
        // Generated codes are uppercase with hyphens, so " abcd-efgh-jkmn-pqrs " matches, but a
        // code typed without hyphens does not.
        val normalizedCode = recoveryCode.trim().uppercase()
        if (!verifySecret(normalizedCode, properties, "recovery")) {
            registerFailure(properties)
            return OwnerSetupResult.Error("恢复码不正确。")
        }
        validateOwnerPin(newPin, confirmation)?.let { return OwnerSetupResult.Error(it) }
        return prepare(newPin)
    }

    private fun prepare(pin: String): OwnerSetupResult {
        val recoveryCode = generateRecoveryCode()
        // Replaces any earlier staged change. The stored file still holds the old secrets until
        // confirmation.
        pending = Pending(pin = pin, recoveryCode = recoveryCode)
        return OwnerSetupResult.RecoveryCodeReady(recoveryCode)
    }

    override fun confirmPendingChange(): Boolean {
        val pendingChange = pending ?: return false
        // A fresh Properties object replaces everything, with new salts and zeroed counters. The
        // recovery code is therefore renewed even on a plain PIN change.
        val properties = Properties().apply {
            setProperty("formatVersion", "1")
            putSecret("pin", pendingChange.pin)
            putSecret("recovery", pendingChange.recoveryCode)
            setProperty("failures", "0")
            setProperty("lockLevel", "0")
            setProperty("lockedUntil", "0")
        }
        writeProperties(properties)
        pending = null
        // Confirming counts as a verification and opens a session.
        sessionUntil = nowProvider() + SESSION_MILLIS
        refreshStatus(properties)
        return true
    }

    override fun cancelPendingChange() {
        pending = null
    }

    override fun verifyPin(pin: String, forceFresh: Boolean): OwnerVerifyResult {
        val properties = readProperties()
            ?: return OwnerVerifyResult.Error("尚未设置老板密钥。")
        val now = nowProvider()
        // An open session returns before both the lock check and the PIN check, so the pin
        // argument is ignored.
        if (!forceFresh && sessionUntil > now) return OwnerVerifyResult.Success
        if (isLocked(properties)) {
            // Rounds up to whole seconds. For example, 1500 ms left gives (1500 + 999) / 1000 = 2,
            // and the result is never below 1.
            val seconds = ((properties.getLong("lockedUntil") - now + 999L) / 1000L)
                .coerceAtLeast(1L)
            return OwnerVerifyResult.Locked(seconds)
        }
        if (!verifySecret(pin, properties, "pin")) {
            val lockSeconds = registerFailure(properties)
            return if (lockSeconds > 0) OwnerVerifyResult.Locked(lockSeconds)
            else OwnerVerifyResult.Invalid("老板密钥不正确。")
        }
        // A success also resets lockLevel, so the next lockout starts again at 30 seconds.
        properties.setProperty("failures", "0")
        properties.setProperty("lockLevel", "0")
        properties.setProperty("lockedUntil", "0")
        writeProperties(properties)
        sessionUntil = now + SESSION_MILLIS
        refreshStatus(properties)
        return OwnerVerifyResult.Success
    }

    override fun hasValidSession(): Boolean =
        _status.value.configured && sessionUntil > nowProvider()

    override fun manualLock() = clearSession()

    override fun clearSession() {
        sessionUntil = 0L
        // Re-reads the file. If it is missing or unreadable, the status falls back to the default,
        // unconfigured value.
        refreshStatus(readProperties())
    }

    private fun isLocked(properties: Properties): Boolean =
        properties.getLong("lockedUntil") > nowProvider()

    private fun lockedError(properties: Properties): OwnerSetupResult.Error {
        val seconds = ((properties.getLong("lockedUntil") - nowProvider() + 999L) / 1000L)
            .coerceAtLeast(1L)
        return OwnerSetupResult.Error("输入错误次数过多，请在${seconds}秒后重试。")
    }

    // Every fifth failure locks input: 30 seconds the first time, 300 seconds afterwards.
    private fun registerFailure(properties: Properties): Long {
        val failures = properties.getInt("failures") + 1
        properties.setProperty("failures", failures.toString())
        var lockSeconds = 0L
        // The counter is not reset by a lock. For example, failure 5 gives lockLevel 1 and 30 s,
        // failure 10 gives lockLevel 2 and 300 s, and failure 15 gives 300 s again.
        if (failures % 5 == 0) {
            val lockLevel = properties.getInt("lockLevel") + 1
            lockSeconds = if (lockLevel == 1) 30L else 300L
            properties.setProperty("lockLevel", lockLevel.toString())
            properties.setProperty("lockedUntil", (nowProvider() + lockSeconds * 1000L).toString())
        }
        // Persisted immediately, so a restart does not clear counts or lockouts.
        writeProperties(properties)
        refreshStatus(properties)
        return lockSeconds
    }

    private fun Properties.putSecret(prefix: String, secret: String) {
        // Each secret gets its own 16 random salt bytes on every write.
        val salt = ByteArray(16).also(random::nextBytes)
        val hash = derive(secret, salt, iterations)
        setProperty("$prefix.salt", Base64.getEncoder().encodeToString(salt))
        setProperty("$prefix.hash", Base64.getEncoder().encodeToString(hash))
        setProperty("$prefix.iterations", iterations.toString())
        setProperty("$prefix.algorithm", ALGORITHM)
    }

    private fun verifySecret(
        secret: String,
        properties: Properties,
        prefix: String
    ): Boolean = runCatching {
        val salt = Base64.getDecoder().decode(requireNotNull(properties.getProperty("$prefix.salt")))
        val expected = Base64.getDecoder().decode(requireNotNull(properties.getProperty("$prefix.hash")))
        // A missing or unparsable count reads as 0 and is raised to the 10,000 floor.
        val rounds = properties.getInt("$prefix.iterations").coerceAtLeast(10_000)
        val actual = derive(secret, salt, rounds)
        // Compares the digests without returning early on the first differing byte.
        MessageDigest.isEqual(expected, actual)
    }.getOrDefault(false)

    private fun derive(secret: String, salt: ByteArray, rounds: Int): ByteArray {
        // Derives a 256-bit key. The finally block clears the spec's password copy even when
        // derivation throws.
        val spec = PBEKeySpec(secret.toCharArray(), salt, rounds, 256)
        return try {
            SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).encoded
        } finally {
            spec.clearPassword()
        }
    }

    private fun generateRecoveryCode(): String {
        // Has 32 symbols without I, O, 0 or 1. Four groups of four symbols, such as
        // ABCD-EFGH-JKMN-PQRS, give 16 symbols of 5 bits each.
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        return (1..4).joinToString("-") {
            (1..4).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
        }
    }

    private fun loadStatus(): OwnerSecurityStatus =
        readProperties()?.let(::statusFrom) ?: OwnerSecurityStatus()

    private fun statusFrom(properties: Properties): OwnerSecurityStatus =
        OwnerSecurityStatus(
            configured = !properties.getProperty("pin.hash").isNullOrBlank(),
            sessionValidUntil = sessionUntil.takeIf { it > nowProvider() },
            lockedUntil = properties.getLong("lockedUntil").takeIf { it > nowProvider() },
            consecutiveFailures = properties.getInt("failures")
        )

    private fun refreshStatus(properties: Properties?) {
        _status.value = properties?.let(::statusFrom) ?: OwnerSecurityStatus()
    }

    private fun readProperties(): Properties? {
        // A missing file, and also a file that fails to parse, reads as null, which callers treat
        // as not configured.
        if (!stateFile.isFile) return null
        return runCatching {
            Properties().apply { stateFile.inputStream().use(::load) }
        }.getOrNull()
    }

    // Writes to a temporary file first, then replaces the state file; falls back to copying if rename fails.
    private fun writeProperties(properties: Properties) {
        val parent = stateFile.absoluteFile.parentFile
            ?: throw IllegalArgumentException("老板密钥安全状态路径无效。")
        if (!parent.exists() && !parent.mkdirs()) {
            throw IllegalStateException("无法保存老板密钥安全状态。")
        }
        // The temporary file sits beside the target, so the rename stays within one directory.
        val temporary = File(parent, "${stateFile.name}.tmp")
        temporary.outputStream().use {
            properties.store(it, "owner security state")
        }
        // If renaming fails, the fallback copies over the target and then deletes the temporary
        // file. If the copy also fails, the method throws and the temporary file can remain.
        if (!temporary.renameTo(stateFile)) {
            val copied = runCatching {
                temporary.copyTo(stateFile, overwrite = true)
                temporary.delete()
                true
            }.getOrDefault(false)
            if (!copied) throw IllegalStateException("无法保存老板密钥安全状态。")
        }
    }

    // A missing or non-numeric value reads as 0.
    private fun Properties.getInt(key: String): Int = getProperty(key)?.toIntOrNull() ?: 0
    private fun Properties.getLong(key: String): Long = getProperty(key)?.toLongOrNull() ?: 0L

    // Plaintext values that are kept only in memory and are never written in this form.
    private data class Pending(
        val pin: String,
        val recoveryCode: String
    )
}
