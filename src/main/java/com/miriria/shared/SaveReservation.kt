package com.miriria.shared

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
    } catch (e: Throwable) {
        ReservationSaveResult.Failure
    }
    complete(result)
}
