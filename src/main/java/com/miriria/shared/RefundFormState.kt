/*
 * Immutable refund form state; refundFormAfterResult copies it to clear isSaving and set
 * errorMessage.
 */
package com.miriria.shared

data class RefundFormState(
    val reason: RefundReason = RefundReason.CUSTOMER_CANCELLED,
    val note: String = "",
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
)
