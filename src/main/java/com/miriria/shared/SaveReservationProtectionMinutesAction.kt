/*
 * Passes the minutes value unchanged to the repository's saveReservationProtectionMinutes call.
 */
package com.miriria.shared

suspend fun saveReservationProtectionMinutesAction(repository: PosRepository, minutes: Int) {
    repository.saveReservationProtectionMinutes(minutes)
}
