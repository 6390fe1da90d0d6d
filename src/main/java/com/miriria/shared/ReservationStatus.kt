/*
 * Lists the three reservation states: booked, arrived and cancelled.
 */
package com.miriria.shared

enum class ReservationStatus {
    BOOKED,
    ARRIVED,
    CANCELLED
}
