/*
 * Tracks the license state of one device: a built-in 30-day trial, or a signed license code
 * checked against RSA public keys, with checks that catch the clock moving back or jumping far
 * ahead. State lives in a properties file. startTrialIfNeeded, refresh and activate each read it,
 * compute a LicenseStatus, write the updated state back and publish the status through a
 * StateFlow. A trusted-time high-water mark holds the latest accepted wall-clock time, and
 * comparing the current time against it decides whether time is anomalous. recheckDeviceTime can
 * clear one narrow kind of stale mark, and the device code derived from the platform id ties
 * signed licenses to this machine.
 */
package com.miriria.shared

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.Instant
import java.time.ZoneId
import java.util.Base64
import java.util.Properties
import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * stateFile's parent directory also receives the diagnostics log. timeProvider supplies the clock
 * for every license and trial decision, while log timestamps come from Instant.now(). When
 * recoveryPublicKeyFile is given, it is kept in step with the recoveryPublicKey field of the
 * currently verified license.
 */
class JvmLicenseService(
    private val stateFile: File,
    stablePlatformId: String,
    private val zoneId: ZoneId = ZoneId.systemDefault(),
    private val verificationPublicKey: String = PUBLIC_KEY,
    private val timeProvider: LicenseTimeProvider = SystemLicenseTimeProvider,
    private val recoveryPublicKeyFile: File? = null,
) : LicenseService {
    /**
     * Computed once at construction and compared with the device field of every signed license.
     */
    private val device = deviceCode(stablePlatformId)
    /**
     * The file is not read at construction, so the status stays NOT_STARTED until the first
     * refresh, activation or trial start.
     */
    private val mutableStatus = MutableStateFlow(LicenseStatus(LicenseMode.NOT_STARTED, device))
    override val status: StateFlow<LicenseStatus> = mutableStatus

    /**
     * Only the first call records trialStart, so the built-in trial is measured from first use and
     * later calls cannot restart it. The high-water mark starts at the same instant.
     */
    override fun startTrialIfNeeded(): LicenseStatus {
        val wallClockNow = timeProvider.nowMillis()
        val stored = readState()
        if (stored.trialStart == null) {
            writeState(stored.copy(
                trialStart = wallClockNow,
                trustedTimeHighWaterMark = wallClockNow,
                lastDetection = DETECTION_NORMAL,
            ))
        }
        return refresh()
    }

    /**
     * Branches in a fixed order, persists the advanced high-water mark and the anomaly flags, then
     * publishes the result. A state file that is missing or unreadable reads as not started, so
     * this returns NOT_STARTED without writing anything.
     */
    override fun refresh(): LicenseStatus {
        val wallClockNow = timeProvider.nowMillis()
        val previous = readState()
        if (previous.trialStart == null) {
            val notStarted = LicenseStatus(LicenseMode.NOT_STARTED, device)
            mutableStatus.value = notStarted
            return notStarted
        }
        // A state with no mark at all falls back to now, so that run can never be judged rolled
        // back.
        val previousHighWater = previous.trustedTimeHighWaterMark ?: wallClockNow
        val normalizedHighWater = if (
            previous.migratedFromLegacyLastSeen &&
            previousHighWater > wallClockNow + EXTREME_FUTURE_THRESHOLD_MILLIS
        ) {
            // A migrated legacy lastSeen that lies far in the future is not trusted as a high-water mark.
            wallClockNow
        } else {
            previousHighWater
        }
        // Five minutes of slack. With the mark at 10:00, a clock reading 9:56 gives 10:01, which
        // is not earlier, so there is no rollback. A clock reading 9:54 gives 9:59, which is a
        // rollback.
        val rolledBack = wallClockNow + ROLLBACK_TOLERANCE_MILLIS < normalizedHighWater
        val abnormalFuture = wallClockNow > normalizedHighWater + EXTREME_FUTURE_THRESHOLD_MILLIS
        val timeAnomaly = rolledBack || abnormalFuture
        // A stored code that fails to decode or verify becomes null here and is treated as if no
        // code were stored.
        val signed = previous.licenseCode?.let(::decodeAndVerify)
        // Runs on every refresh so the recovery key file follows the stored license. With no
        // verified license the desired key is empty and the file is deleted.
        syncRecoveryPublicKeyIfNeeded(signed)
        val today = Instant.ofEpochMilli(wallClockNow).atZone(zoneId).toLocalDate().toEpochDay()

        // The first matching branch wins. Device and version checks come before everything,
        // PERMANENT ignores time anomalies, and TRIAL and LIMITED windows include both end days.
        // For example, with startDay 100 and expiryDay 130, day 130 still gives TRIAL with 0 days
        // left, while day 131 falls through to the expired branch.
        val computed = when {
            // A verified permanent license is granted before the clock check is applied.
            signed != null && signed.device != device -> expired(
                "该授权码不适用于当前设备，请核对设备识别码。",
                ReadOnlyReason.LICENSE_INVALID,
                info = signed.toInfo(),
            )
            signed != null && !isVersionAllowed(signed.versionRange, "1.32.0") -> expired(
                "授权码不支持当前软件版本，请联系云帆软件重新获取。",
                ReadOnlyReason.VERSION_UNSUPPORTED,
                info = signed.toInfo(),
            )
            signed?.type == "PERMANENT" -> LicenseStatus(LicenseMode.PERMANENT, device, licenseId = signed.id, message = "", info = signed.toInfo())
            timeAnomaly -> LicenseStatus(
                LicenseMode.TIME_ANOMALY,
                device,
                message = "检测到设备时间异常，试用期限暂时无法继续计算，请校准系统日期和时间。",
                readOnlyReason = ReadOnlyReason.TIME_ANOMALY,
            )
            signed?.type == "TRIAL" && today in signed.startDay..signed.expiryDay -> LicenseStatus(
                LicenseMode.TRIAL,
                device,
                remainingDays = (signed.expiryDay - today).toInt(),
                expiryEpochDay = signed.expiryDay,
                licenseId = signed.id,
                message = "",
                info = signed.toInfo(),
                trialOrderLimit = signed.trialOrderLimit,
            )
            signed?.type == "LIMITED" && today in signed.startDay..signed.expiryDay -> LicenseStatus(
                LicenseMode.LIMITED,
                device,
                remainingDays = (signed.expiryDay - today).toInt(),
                expiryEpochDay = signed.expiryDay,
                licenseId = signed.id,
                message = "",
                info = signed.toInfo(),
            )
            // Reached by a verified code whose window does not contain today, or whose type
            // matches none of the branches above.
            signed != null -> expired("授权已到期，当前为只读模式。", ReadOnlyReason.LICENSE_INVALID, info = signed.toInfo())
            // Once latched, the built-in trial stays expired even if the date later moves back
            // inside the 30 days.
            previous.trialExpired -> expired("试用已到期，当前为只读模式。", ReadOnlyReason.TRIAL_EXPIRED)
            else -> trialStatus(previous.trialStart, wallClockNow)
        }
        // The latch is only ever set here, never cleared: it needs no signed code, no time anomaly
        // and an expired built-in trial.
        val trialExpired = previous.trialExpired || (signed == null && !timeAnomaly && computed.mode == LicenseMode.EXPIRED)
        // During an anomaly the mark is frozen, so a rolled-back clock cannot lower it. Otherwise
        // it advances to now. anomalyObservedAt holds the last anomalous reading and is cleared
        // once time looks normal again.
        val nextState = previous.copy(
            trustedTimeHighWaterMark = if (timeAnomaly) normalizedHighWater else max(normalizedHighWater, wallClockNow),
            lastDetection = if (timeAnomaly) DETECTION_CLOCK_ANOMALY else DETECTION_NORMAL,
            anomalyObservedAt = if (timeAnomaly) wallClockNow else null,
            trialExpired = trialExpired,
        )
        // The status is published only after the write succeeds. A failed write throws, and the
        // previous status stays in the flow.
        writeState(nextState)
        mutableStatus.value = computed
        return computed
    }

    /**
     * The limit comes only from a signed license's info, so the built-in trial (info null) passes
     * through with its counts unchanged. With a limit of 50, a count of 50 gives EXPIRED and a
     * count of 49 stays TRIAL with 49 used. The quota result is published but never persisted, so
     * a later plain refresh reports TRIAL again.
     */
    override fun refreshWithPaidOrderCount(paidOrderCount: Long): LicenseStatus {
        // The trial order quota is compared against the number of paid orders.
        val base = refresh()
        val limit = base.info?.trialOrderLimit
        val result = when {
            base.mode == LicenseMode.TRIAL && limit != null && paidOrderCount >= limit ->
                expired(
                    "试用订单数已用完，当前为只读模式。",
                    ReadOnlyReason.TRIAL_ORDER_LIMIT_REACHED,
                    info = base.info,
                ).copy(trialOrderLimit = limit, trialOrderUsed = paidOrderCount)
            else -> base.copy(
                trialOrderLimit = limit ?: base.trialOrderLimit,
                trialOrderUsed = if (limit == null) base.trialOrderUsed else paidOrderCount,
            )
        }
        mutableStatus.value = result
        return result
    }

    override fun recheckDeviceTime(): TimeRecheckResult {
        // Failures are recorded as a sanitized diagnostic line and then rethrown.
        try {
            return performTimeRecheck()
        } catch (throwable: Throwable) {
            appendDiagnostic("device-time-recheck-failed", throwable)
            throw throwable
        }
    }

    private fun performTimeRecheck(): TimeRecheckResult {
        val wallClockNow = timeProvider.nowMillis()
        readState()
        // This first refresh records lastDetection as CLOCK_ANOMALY when time is anomalous, which
        // the repair check below requires, so state is re-read afterwards.
        val current = refresh()
        val state = readState()
        // Only a provably contradictory stored high-water mark is cleared; other anomalies stay closed.
        if (current.mode == LicenseMode.TIME_ANOMALY && canRepairContradictoryLegacyHighWater(state, wallClockNow)) {
            writeState(
                state.copy(
                    trustedTimeHighWaterMark = wallClockNow,
                    lastDetection = DETECTION_NORMAL,
                    anomalyObservedAt = null,
                ),
            )
        }

        // After a repair the mark equals now, so the rollback test no longer fires unless
        // something else is anomalous.
        val refreshed = refresh()
        return when (refreshed.mode) {
            LicenseMode.TIME_ANOMALY -> TimeRecheckResult.StillAnomalous(refreshed)
            LicenseMode.EXPIRED -> TimeRecheckResult.Expired(refreshed)
            // TRIAL and NOT_STARTED fall through to Recovered.
            LicenseMode.LIMITED, LicenseMode.PERMANENT -> TimeRecheckResult.Authorized(refreshed)
            else -> TimeRecheckResult.Recovered(refreshed)
        }
    }

    /**
     * Every error is swallowed so that logging cannot replace the throwable being rethrown. Line
     * breaks are flattened and the message is cut to 300 characters, which keeps each event on one
     * log line.
     */
    private fun appendDiagnostic(event: String, throwable: Throwable) {
        runCatching {
            val diagnosticFile = File(stateFile.parentFile, "license-diagnostics.log")
            diagnosticFile.parentFile?.mkdirs()
            val safeMessage = throwable.message.orEmpty()
                .replace('\r', ' ')
                .replace('\n', ' ')
                .take(300)
            diagnosticFile.appendText(
                "${Instant.now()} | $event | ${throwable::class.simpleName} | $safeMessage\n",
                StandardCharsets.UTF_8,
            )
        }
    }

    /**
     * Tries each normalized form of the input and keeps the first one that verifies. When none
     * verifies, it returns an Error with an empty message. Device and version are checked as in
     * refresh, and LIMITED and TRIAL codes must already be inside their window. PERMANENT codes
     * have no window.
     */
    override fun activate(code: String): ActivationResult {
        val wallClockNow = timeProvider.nowMillis()
        val signed = normalizeLicenseCodeCandidates(code)
            .firstNotNullOfOrNull { candidate -> decodeAndVerify(candidate)?.let { candidate to it } }
            ?.second
            ?: return ActivationResult.Error("")
        if (signed.device != device) return ActivationResult.Error("该授权码不适用于当前设备，请核对设备识别码。")
        if (!isVersionAllowed(signed.versionRange, "1.32.0")) {
            return ActivationResult.Error("授权码不支持当前软件版本，请联系云帆软件重新获取。")
        }
        val today = Instant.ofEpochMilli(wallClockNow).atZone(zoneId).toLocalDate().toEpochDay()
        if ((signed.type == "LIMITED" || signed.type == "TRIAL") && today !in signed.startDay..signed.expiryDay) {
            return ActivationResult.Error("授权码已过期或尚未生效，请联系云帆软件重新获取。")
        }
        // Store the activated code while keeping the high-water mark monotonic.
        val previous = readState()
        val previousHighWater = previous.trustedTimeHighWaterMark
        // The stored code is the form that verified, found by a second pass over the same
        // candidates. trialStart and the trialExpired latch are left untouched.
        writeState(
            previous.copy(
                trustedTimeHighWaterMark = max(previousHighWater ?: wallClockNow, wallClockNow),
                licenseCode = normalizeLicenseCodeCandidates(code).first { decodeAndVerify(it) != null },
            ),
        )
        syncRecoveryPublicKeyIfNeeded(signed)
        // The returned status comes from a full refresh of the newly stored state.
        return ActivationResult.Success(refresh())
    }

    /**
     * Returns null when no file is configured, the path is not a regular file, or the trimmed
     * content is blank.
     */
    fun recoveryPublicKey(): String? = recoveryPublicKeyFile?.takeIf { it.isFile }?.readText()?.trim()?.takeIf { it.isNotBlank() }

    /**
     * Compares trimmed text, so whitespace-only differences cause no write. An empty desired key
     * deletes the file, and any other key overwrites it. All file errors are ignored.
     */
    private fun syncRecoveryPublicKeyIfNeeded(signed: SignedLicense?) {
        val target = recoveryPublicKeyFile ?: return
        val desired = signed?.recoveryPublicKey?.trim().orEmpty()
        val existing = runCatching { target.readText().trim() }.getOrDefault("")
        if (desired == existing) return
        if (desired.isEmpty()) {
            runCatching {
                if (target.isFile) {
                    target.delete()
                }
            }
            return
        }
        runCatching {
            target.parentFile?.mkdirs()
            target.writeText(desired)
        }
    }

    /**
     * Works on local dates, so the time of day when the trial began does not matter. The end is
     * the first expired day: a start on day 1000 gives end 1030, day 1029 gives TRIAL with 1 day
     * left, and day 1030 gives EXPIRED.
     */
    private fun trialStatus(startedAt: Long, now: Long): LicenseStatus {
        val start = Instant.ofEpochMilli(startedAt).atZone(zoneId).toLocalDate()
        val end = start.plusDays(30).toEpochDay()
        val today = Instant.ofEpochMilli(now).atZone(zoneId).toLocalDate().toEpochDay()
        val remaining = (end - today).coerceAtLeast(0).toInt()
        return if (today < end) {
            LicenseStatus(LicenseMode.TRIAL, device, remaining, end, message = "")
        } else {
            expired("试用已到期，当前为只读模式。", ReadOnlyReason.TRIAL_EXPIRED)
        }
    }

    /**
     * Always reports zero remaining days and no expiry day.
     */
    private fun expired(message: String, reason: ReadOnlyReason, info: LicenseInfo? = null) =
        LicenseStatus(LicenseMode.EXPIRED, device, 0, message = message, readOnlyReason = reason, info = info)

    /**
     * Detects a stored high-water mark recorded during a clock anomaly that lies past the end of the
     * limited license or built-in 30-day trial while the current date is still inside that period.
     * All other anomalous states stay closed.
     */
    private fun canRepairContradictoryLegacyHighWater(state: State, wallClockNow: Long): Boolean {
        // Repair needs a recorded anomaly and an unlatched trial. The next check accepts only the
        // rollback direction, where the mark is more than the tolerance ahead of now.
        if (state.lastDetection != DETECTION_CLOCK_ANOMALY || state.trialExpired) return false
        val high = state.trustedTimeHighWaterMark ?: return false
        if (wallClockNow + ROLLBACK_TOLERANCE_MILLIS >= high) return false
        val highDay = Instant.ofEpochMilli(high).atZone(zoneId).toLocalDate().toEpochDay()
        val todayDay = Instant.ofEpochMilli(wallClockNow).atZone(zoneId).toLocalDate().toEpochDay()
        val signed = state.licenseCode?.let(::decodeAndVerify)
        return if (signed == null) {
            val trialStart = state.trialStart ?: return false
            val trialEnd = Instant.ofEpochMilli(trialStart).atZone(zoneId).toLocalDate().toEpochDay() + 30L
            // For a trial started on day 1000, trialEnd is 1030. A mark on day 1035 with today on
            // day 1010 is contradictory and may be cleared, but today on day 1031 is not. The
            // trial test uses >= because trialEnd is the first expired day, while the LIMITED test
            // uses > because expiryDay is the last valid day. Signed TRIAL and PERMANENT codes
            // never qualify.
            highDay >= trialEnd && todayDay < trialEnd
        } else {
            signed.type == "LIMITED" &&
                highDay > signed.expiryDay &&
                todayDay <= signed.expiryDay &&
                todayDay >= signed.startDay
        }
    }

    /**
     * Any failure, including a missing file, yields a default State, which means the trial has not
     * started. The legacy lastSeen key stands in for the mark only when the new key is absent, and
     * that case sets migratedFromLegacyLastSeen.
     */
    private fun readState(): State = runCatching {
        val p = Properties().also { stateFile.inputStream().use(it::load) }
        val explicitHighWater = p.getProperty("trustedTimeHighWaterMark")?.toLongOrNull()
        State(
            trialStart = p.getProperty("trialStart")?.toLongOrNull(),
            trustedTimeHighWaterMark = explicitHighWater ?: p.getProperty("lastSeen")?.toLongOrNull(),
            licenseCode = p.getProperty("licenseCode")?.takeIf(String::isNotBlank),
            lastDetection = p.getProperty("lastDetection") ?: DETECTION_NORMAL,
            anomalyObservedAt = p.getProperty("anomalyObservedAt")?.toLongOrNull(),
            trialExpired = p.getProperty("trialExpired")?.toBooleanStrictOrNull() ?: false,
            migratedFromLegacyLastSeen = p.getProperty("trustedTimeHighWaterMark") == null && p.getProperty("lastSeen") != null,
        )
    }.getOrDefault(State())

    /**
     * Writes the state to a temporary file and moves it over the state file,
     * atomically where the file system supports it.
     */
    private fun writeState(s: State) {
        // The temporary file sits in the same directory and has a unique name, so the move stays
        // on one file system and concurrent writes do not share a temporary file.
        // migratedFromLegacyLastSeen is not written. Once a mark exists, the next read finds the
        // explicit key and the migration flag is false.
        stateFile.parentFile?.mkdirs()
        val p = Properties()
        s.trialStart?.let { p.setProperty("trialStart", it.toString()) }
        s.trustedTimeHighWaterMark?.let { p.setProperty("trustedTimeHighWaterMark", it.toString()) }
        s.licenseCode?.let { p.setProperty("licenseCode", it) }
        p.setProperty("lastDetection", s.lastDetection)
        s.anomalyObservedAt?.let { p.setProperty("anomalyObservedAt", it.toString()) }
        p.setProperty("trialExpired", s.trialExpired.toString())
        val temporary = File(stateFile.parentFile, "${stateFile.name}.tmp-${UUID.randomUUID()}")
        temporary.outputStream().use { output ->
            p.store(output, "JSZG local license state - excluded from business backups")
        }
        // When the atomic move fails, a plain replacing move is tried. If that also fails, the
        // error is thrown to the caller.
        runCatching {
            Files.move(
                temporary.toPath(),
                stateFile.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING,
            )
        }.recoverCatching {
            Files.move(temporary.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }.getOrThrow()
    }

    /**
     * Every parse, decode or verification failure becomes null. A two-part token is decoded as a
     * v1 payload and a prefixed three-part token as a v2 payload. The signature is accepted if any
     * configured public key verifies it, and a key that fails to parse simply counts as not
     * verifying.
     */
    private fun decodeAndVerify(token: String): SignedLicense? = runCatching {
        val parts = token.split(*charArrayOf())
        // A three-part token with the product prefix carries a v2 payload.
        val hasPrefix = parts.size == 3 && parts[0] == ""
        require(parts.size == 2 || hasPrefix)
        val payloadToken = if (hasPrefix) parts[1] else parts[0]
        val signatureToken = if (hasPrefix) parts[2] else parts[1]
        // Both the standard and the URL-safe base64 alphabets are accepted.
        val payload = decodeBase64Flexible(payloadToken)
        val signature = decodeBase64Flexible(signatureToken)
        val ok = publicKeys().any { candidate ->
            runCatching {
                val spec = X509EncodedKeySpec(Base64.getDecoder().decode(candidate))
                val publicKey = KeyFactory.getInstance("RSA").generatePublic(spec)
                Signature.getInstance("").run {
                    initVerify(publicKey)
                    update(payload)
                    verify(signature)
                }
            }.getOrDefault(false)
        }
        require(ok)
        if (hasPrefix) decodeV2Payload(payload) else decodeV1Payload(payload)
    }.getOrNull()

    /**
     * Needs exactly seven fields and allows only LIMITED or PERMANENT. Fields 2 to 6 map to
     * device, type, start day, expiry day and id, and every optional v2 field keeps its default.
     */
    private fun decodeV1Payload(payload: ByteArray): SignedLicense {
        val p = String(payload, StandardCharsets.UTF_8).split(*charArrayOf())
        require(p.size == 7 && p[0] == "1" && p[1] == "")
        require(p[3] == "LIMITED" || p[3] == "PERMANENT")
        return SignedLicense(p[2], p[3], p[4].toLong(), p[5].toLong(), p[6])
    }

    /**
     * required rejects keys that are missing or blank. The type must name a LicenseKind entry. A
     * missing expiry becomes -1, which toInfo reports as no expiry. Optional numbers that fail to
     * parse become null, but a non-numeric startEpochDay throws and makes the whole code invalid.
     */
    private fun decodeV2Payload(payload: ByteArray): SignedLicense {
        val values = Properties().apply {
            load(payload.inputStream().reader(StandardCharsets.UTF_8))
        }
        fun required(name: String) = values.getProperty(name)?.takeIf(String::isNotBlank)
            ?: throw IllegalArgumentException("missing $name")
        require(required("format") == "2" && required("productId") == "")
        val type = required("licenseType")
        require(LicenseKind.entries.any { it.name == type })
        return SignedLicense(
            device = required("deviceCode"),
            type = type,
            startDay = required("startEpochDay").toLong(),
            expiryDay = values.getProperty("expiryEpochDay")?.takeIf(String::isNotBlank)?.toLong() ?: -1L,
            id = required("licenseId"),
            customerName = values.getProperty("customerName").orEmpty(),
            customerPhone = values.getProperty("customerPhone").orEmpty(),
            issuedDay = values.getProperty("issuedEpochDay")?.toLongOrNull(),
            versionRange = values.getProperty("versionRange")?.takeIf(String::isNotBlank).orEmpty(),
            trialDays = values.getProperty("trialDays")?.toIntOrNull(),
            trialOrderLimit = values.getProperty("trialOrderLimit")?.toIntOrNull(),
            note = values.getProperty("note").orEmpty(),
            recoveryPublicKey = values.getProperty("recoveryPublicKey").orEmpty(),
        )
    }

    /**
     * Negative expiry days, such as the -1 from a v2 code with no expiry, become null.
     */
    private fun SignedLicense.toInfo() = LicenseInfo(
        licenseId = id,
        customerName = customerName,
        customerPhone = customerPhone,
        licenseType = type,
        issuedEpochDay = issuedDay,
        startEpochDay = startDay,
        expiryEpochDay = expiryDay.takeIf { it >= 0 },
        deviceCode = device,
        versionRange = versionRange,
        trialDays = trialDays,
        trialOrderLimit = trialOrderLimit,
        note = note,
    )

    /**
     * Day values are epoch days in the service's zone, and an expiryDay of -1 means no expiry was
     * given.
     */
    private data class SignedLicense(
        val device: String,
        val type: String,
        val startDay: Long,
        val expiryDay: Long,
        val id: String,
        val customerName: String = "",
        val customerPhone: String = "",
        val issuedDay: Long? = null,
        val versionRange: String = "",
        val trialDays: Int? = null,
        val trialOrderLimit: Int? = null,
        val note: String = "",
        val recoveryPublicKey: String = "",
    )

    /**
     * Mirrors the keys of the state file. migratedFromLegacyLastSeen is derived on read only.
     */
    private data class State(
        val trialStart: Long? = null,
        val trustedTimeHighWaterMark: Long? = null,
        val licenseCode: String? = null,
        val lastDetection: String = DETECTION_NORMAL,
        val anomalyObservedAt: Long? = null,
        val trialExpired: Boolean = false,
        val migratedFromLegacyLastSeen: Boolean = false,
    )

    /**
     * Strips all whitespace, and also tries a form without dashes, with the dashed form tried
     * first. distinct leaves a single candidate when the input has no dashes.
     */
    private fun normalizeLicenseCodeCandidates(code: String): List<String> {
        val cleaned = code.filterNot(Char::isWhitespace)
        val dashRemoved = cleaned.filterNot { it == '-' }
        return listOf(cleaned, dashRemoved).distinct()
    }

    private fun decodeBase64Flexible(value: String): ByteArray = runCatching {
        Base64.getDecoder().decode(value)
    }.getOrElse {
        Base64.getUrlDecoder().decode(value)
    }

    /**
     * A blank or "*" range allows every version. Otherwise each comma- or semicolon-separated
     * token is tried in turn. For example, "1.32.*" becomes the prefix "1.32.", which matches
     * "1.32.0", and any other token must equal the version exactly.
     */
    private fun isVersionAllowed(range: String, version: String): Boolean {
        val normalized = range.trim()
        if (normalized.isBlank() || normalized == "*") return true
        val tokens = normalized.split(',', ';').map { it.trim() }
        if (tokens.isEmpty()) return false
        for (token in tokens) {
            when {
                token.endsWith("", ignoreCase = true) -> {
                    val prefix = token.removeSuffix("")
                    if (version.startsWith(prefix)) return true
                }
                token.endsWith(".*") -> {
                    val prefix = token.removeSuffix("*")
                    if (version.startsWith(prefix)) return true
                }
                token == version -> return true
            }
        }
        return false
    }

    /**
     * distinct stops the same key from being tried twice when both constants are equal.
     */
    private fun publicKeys(): List<String> {
        return listOf(verificationPublicKey, LEGACY_PUBLIC_KEY).distinct()
    }


    companion object {
        // Five years and five minutes, in milliseconds.
        private const val EXTREME_FUTURE_THRESHOLD_MILLIS = 5L * 365 * 24 * 60 * 60 * 1_000
        /**
         * Five minutes in milliseconds (300000). Both the rollback test in refresh and the repair
         * check use this tolerance.
         */
        private const val ROLLBACK_TOLERANCE_MILLIS = 5L * 60 * 1_000

        private const val PUBLIC_KEY = ""
        private const val LEGACY_PUBLIC_KEY = ""
        private const val DETECTION_NORMAL = "NORMAL"
        private const val DETECTION_CLOCK_ANOMALY = "CLOCK_ANOMALY"

        /**
         * Hashes the trimmed id with SHA-256 and maps each of the first 12 bytes to the
         * 32-character alphabet by its unsigned value mod 32: byte 0x05 gives 'F', and 0xFF gives
         * 255 mod 32 = 31, which is '9'. The prefix is chosen from the untrimmed id and defaults
         * to WIN. The result has the form PREFIX-XXXX-XXXX-XXXX.
         */
        fun deviceCode(stablePlatformId: String): String {
            val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
            val digest = MessageDigest.getInstance("SHA-256").digest(stablePlatformId.trim().toByteArray(StandardCharsets.UTF_8))
            val code = buildString {
                for (i in 0 until 12) {
                    append(alphabet[(digest[i].toInt() and 0xff) % alphabet.length])
                }
            }
            val prefix = when {
                stablePlatformId.startsWith("AND|", ignoreCase = true) -> "AND"
                stablePlatformId.startsWith("WIN|", ignoreCase = true) -> "WIN"
                stablePlatformId.startsWith("android", ignoreCase = true) -> "AND"
                else -> "WIN"
            }
            return prefix + "-" + code.chunked(4).joinToString("-")
        }
    }
}
