/*
 * Caller-entered reservation data, lacking the stored record's id, status, timestamps and table
 * snapshot.
 */
package com.miriria.shared

data class ReservationDraft(
    val customerName: String,
    val phone: String,
    val partySize: Int,
    val arrivalAt: Long,
    val expectedEndAt: Long,
    val tableId: Long,
    val remark: String
)
