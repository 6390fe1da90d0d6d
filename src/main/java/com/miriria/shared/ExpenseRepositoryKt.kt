@file:JvmName("ExpenseRepositoryKt")

package com.miriria.shared

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * This uses the device's time zone, so one instant can map to different dates on different
 * devices.
 */
fun currentDeviceDate(
    nowMillis: Long = Clock.System.now().toEpochMilliseconds()
): LocalDate {
    return Instant.fromEpochMilliseconds(nowMillis)
        .toLocalDateTime(TimeZone.currentSystemDefault())
        .date
}
