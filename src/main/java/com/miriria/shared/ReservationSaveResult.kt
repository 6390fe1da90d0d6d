/*
 * A save ends in one of four outcomes: the saved id, a conflicting reservation, a user-facing
 * message, or a plain failure.
 */
package com.miriria.shared

sealed interface ReservationSaveResult {
    data class Saved(val reservationId: Long) : ReservationSaveResult
    data class Conflict(val reservation: ReservationConflict) : ReservationSaveResult
    data class ValidationError(val message: String) : ReservationSaveResult
    data object Failure : ReservationSaveResult
}
