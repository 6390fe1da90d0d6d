/*
 * Creates a reservation from the draft when there is no existing one, or else updates that one by
 * id, then hands the result to complete.
 */
package com.miriria.shared

import kotlin.coroutines.cancellation.CancellationException

suspend inline fun saveReservation(
    existing: ReservationEntity?,
    repository: ReservationRepository,
    draft: ReservationDraft,
    complete: (ReservationSaveResult) -> Unit
) {
    val result = try {
        if (existing == null) {
            repository.create(draft)
        } else {
            repository.update(existing.id, draft)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        e.printStackTrace()
        ReservationSaveResult.Failure
    }
    complete(result)
}
