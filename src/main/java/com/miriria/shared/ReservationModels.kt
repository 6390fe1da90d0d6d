/*
 * Maps a save result to form state with user-facing feedback, and formats times as HH:mm.
 */
package com.miriria.shared

import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

fun reservationFormSaveCompleted(result: ReservationSaveResult): ReservationFormSaveState {
    // Saved gives null feedback; Conflict builds its message from the clashing reservation's table
    // snapshot, time range and customer name.
    val feedback = when (result) {
        is ReservationSaveResult.Saved -> null
        is ReservationSaveResult.Conflict -> ReservationSaveFeedback(
            title = "预约时间冲突",
            message = "${result.reservation.tableNameSnapshot}在" +
                "${formatReservationTime(result.reservation.arrivalAt)}—" +
                "${formatReservationTime(result.reservation.expectedEndAt)}已有" +
                "${result.reservation.customerName}预约，请更换时间或桌台。"
        )
        is ReservationSaveResult.ValidationError -> ReservationSaveFeedback(
            title = "无法保存预约",
            message = result.message
        )
        ReservationSaveResult.Failure -> ReservationSaveFeedback(
            title = "无法保存预约",
            message = "预约保存失败，请稍后重试。"
        )
    }
    // isSaving keeps its default false, so each result ends the saving state.
    return ReservationFormSaveState(feedback = feedback)
}

/**
 * Uses the device's default time zone; take(5) keeps HH:mm, so 14:30:15 becomes "14:30".
 */
fun formatReservationTime(epochMillis: Long): String =
    Instant.fromEpochMilliseconds(epochMillis)
        .toLocalDateTime(TimeZone.currentSystemDefault())
        .time
        .toString()
        .take(5)
