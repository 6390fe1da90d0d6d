/*
 * Runs the device-time recheck on the default dispatcher and logs a sensitive-operation record
 * when the license is still in time-anomaly mode. It then puts the mapped outcome into the dialog
 * state.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 重新检测设备时间：仍为时间异常时记录一条操作日志，然后显示结果对话框；
// 失败时显示通用失败提示。无论结果如何都会释放点击门禁并清除检测中状态。
internal suspend fun licenseRecheck(
    logger: OwnerOperationLogger,
    gate: TimeRecheckClickGate,
    service: LicenseService,
    recheckDialog: MutableState<TimeRecheckUiResult?>,
    isChecking: MutableState<Boolean>,
) {
    try {
        val result = withContext(Dispatchers.Default) {
            recheckDeviceTimeResult(service)
        }
        // Other modes skip logging and go straight to the result dialog.
        if (result.status.mode == LicenseMode.TIME_ANOMALY) {
            // The business key carries the current epoch milliseconds, so rechecks made at
            // different moments get different keys.
            logger.record(OwnerOperationRecord(
                operation = SensitiveOperation.LICENSE_TIME_ANOMALY,
                result = "DETECTED",
                targetType = "LICENSE",
                targetId = result.status.deviceCode,
                reason = "重新检测设备时间仍然异常",
                businessKey = "LICENSE-TIME:${Clock.System.now().toEpochMilliseconds()}",
            ))
        }
        recheckDialog.value = timeRecheckUiResult(result)
    } catch (error: Throwable) {
        recheckDialog.value = TimeRecheckUiResult("检测失败", "暂时无法完成设备时间检测，请稍后重试。")
    } finally {
        gate.finish()
        isChecking.value = false
    }
}
