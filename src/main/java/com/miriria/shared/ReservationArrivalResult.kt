/*
 * A closed set of four singleton outcomes for a reservation arrival attempt, so `when` checks over
 * it can be exhaustive.
 */
package com.miriria.shared

sealed interface ReservationArrivalResult {
    data object Arrived : ReservationArrivalResult
    data object NotBooked : ReservationArrivalResult
    data object OpenOrderExists : ReservationArrivalResult
    data object TableUnavailable : ReservationArrivalResult
}
