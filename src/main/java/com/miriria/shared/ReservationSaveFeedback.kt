package com.miriria.shared

/**
 * What the reservation form shows after a refused or failed save: a title over a message.
 */
data class ReservationSaveFeedback(
    val title: String,
    val message: String
)
