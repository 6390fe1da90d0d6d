/*
 * Stored reservation; a new one defaults to id 0 and status "BOOKED", while tableId, arrivedAt and
 * cancelledAt may be null.
 */
package com.miriria.shared

data class ReservationEntity(
    val id: Long = 0,
    val customerName: String,
    val phone: String,
    val partySize: Int,
    val arrivalAt: Long,
    val expectedEndAt: Long,
    val tableId: Long?,
    val tableNameSnapshot: String,
    val status: String = "BOOKED",
    val remark: String = "",
    val createdAt: Long,
    val updatedAt: Long,
    val arrivedAt: Long? = null,
    val cancelledAt: Long? = null
)
