/*
 * Shared licence helpers: constants, the current time from the system clock, a title and text for
 * each time-recheck outcome, a width breakpoint, and conversion of a read-only status into an
 * owner audit record. The audit path maps the read-only reason to a sensitive operation. From that
 * operation it then derives the result label, the target and a business key.
 */
package com.miriria.shared

import kotlin.time.Clock

const val LICENSE_PRODUCT_ID = "JSZG-POS"
const val LICENSE_V1_MAJOR_RANGE = "1.x"
const val TRIAL_DAYS = 30
const val READ_ONLY_MESSAGE =
    "试用或授权已到期，当前为只读模式。现有数据不会丢失，请联系示例公司续费激活。"

fun currentTimeMillis(): Long = Clock.System.now().toEpochMilliseconds()

fun timeRecheckUiResult(result: TimeRecheckResult): TimeRecheckUiResult =
    when (result) {
        is TimeRecheckResult.Authorized -> TimeRecheckUiResult(
            "授权状态正常",
            "设备时间和软件授权均正常，可以继续使用全部功能。"
        )
        is TimeRecheckResult.Expired -> TimeRecheckUiResult(
            "试用已经到期",
            "30天试用期已经结束。现有数据不会丢失，请输入有效授权码后继续使用。"
        )
        is TimeRecheckResult.StillAnomalous -> TimeRecheckUiResult(
            "设备时间仍然异常",
            "当前设备日期或时间仍早于软件记录的可信时间，请先校准Windows系统日期、时间和时区，然后重新检测。"
        )
        is TimeRecheckResult.Recovered -> TimeRecheckUiResult(
            "设备时间已恢复",
            "已重新检测设备日期和时间，时间异常状态已解除，软件已恢复正常使用。"
        )
    }

/**
 * Below 600 dp (e.g. 480) the layout is compact; exactly 600 is not.
 */
fun shouldUseCompactLicenseLayout(widthDp: Float): Boolean = widthDp < 600f

fun licenseStatusAuditRecord(
    status: LicenseStatus,
    operatedAt: Long
): OwnerOperationRecord? {
    // Writable statuses yield no record, so only read-only states are audited.
    if (status.canWrite) return null

    val operation = when (status.readOnlyReason) {
        ReadOnlyReason.TIME_ANOMALY -> SensitiveOperation.LICENSE_TIME_ANOMALY
        ReadOnlyReason.LICENSE_INVALID ->
            if ("不适用于当前设备" in status.message) {
                SensitiveOperation.LICENSE_DEVICE_MISMATCH
            } else {
                SensitiveOperation.LICENSE_EXPIRED
            }
        ReadOnlyReason.TRIAL_EXPIRED,
        ReadOnlyReason.TRIAL_ORDER_LIMIT_REACHED -> SensitiveOperation.LICENSE_EXPIRED
        ReadOnlyReason.VERSION_UNSUPPORTED -> SensitiveOperation.LICENSE_VALIDATION_FAILED
        // A read-only status with no recorded reason falls back to expired.
        null -> SensitiveOperation.LICENSE_EXPIRED
    }

    val reason = status.readOnlyReason?.name ?: status.mode.name
    // Fallback chain, e.g. no licenseId but expiryEpochDay 20000 gives target "20000"; with
    // neither, the device code is used.
    val target = status.licenseId ?: status.expiryEpochDay?.toString() ?: status.deviceCode

    return OwnerOperationRecord(
        operation = operation,
        result = when (operation) {
            // Mismatch and validation failure are reported as failures; every other operation is
            // merely detected.
            SensitiveOperation.LICENSE_DEVICE_MISMATCH,
            SensitiveOperation.LICENSE_VALIDATION_FAILED -> "FAILURE"
            else -> "DETECTED"
        },
        targetType = "LICENSE",
        targetId = target,
        targetSummary = status.message.ifBlank { status.licenseStatusTextForAudit() },
        noteSummary = status.info?.note.orEmpty(),
        reason = reason,
        businessKey = "LICENSE-STATE:${operation.name}:$reason:$target",
        operatedAt = operatedAt
    )
}

/**
 * Readable mode text, used as the summary when the status message is blank.
 */
private fun LicenseStatus.licenseStatusTextForAudit(): String = when (mode) {
    LicenseMode.NOT_STARTED -> "未开始试用"
    LicenseMode.TRIAL -> "试用中"
    LicenseMode.LIMITED -> "已授权"
    LicenseMode.PERMANENT -> "已永久授权"
    LicenseMode.EXPIRED -> "授权或试用已到期"
    LicenseMode.TIME_ANOMALY -> "设备时间异常"
}
