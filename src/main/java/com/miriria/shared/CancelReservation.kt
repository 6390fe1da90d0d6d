/*
 * Cancels the reservation through the repository, puts any thrown error's message (or a fixed
 * fallback) into the shared state, then clears cancelTarget whether or not the cancel succeeded.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

internal suspend fun cancelReservation(
    repository: ReservationRepository,
    reservation: ReservationEntity,
    message: MutableState<String?>,
    cancelTarget: MutableState<ReservationEntity?>
) {
    // runCatching also catches CancellationException, so a cancelled coroutine still reaches the
    // line that clears cancelTarget.
    runCatching {
        repository.cancel(reservation.id)
    }.onFailure { error ->
        message.value = error.message ?: "取消预约失败，请稍后重试。"
    }
    cancelTarget.value = null
}
