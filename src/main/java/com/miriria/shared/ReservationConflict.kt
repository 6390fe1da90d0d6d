/*
 * Value record of a clashing reservation: customer, table name, and arrival and expected-end times
 * as Long.
 */
package com.miriria.shared

data class ReservationConflict(
    val customerName: String,
    val arrivalAt: Long,
    val expectedEndAt: Long,
    val tableNameSnapshot: String
)
