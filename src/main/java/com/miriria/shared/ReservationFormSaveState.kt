/*
 * Form save progress and optional feedback, defaulting to idle with no message.
 */
package com.miriria.shared

data class ReservationFormSaveState(
    val isSaving: Boolean = false,
    val feedback: ReservationSaveFeedback? = null
)
