/*
 * Bundles one table with its computed board status, open order, unpaid amount and next
 * reservation.
 */
package com.miriria.shared

data class TableBoardItem(
    val table: DiningTableEntity,
    val status: TableBoardStatus,
    val openOrder: PosOrderEntity?,
    val openAmountFen: Long,
    val nextReservation: ReservationEntity?,
)
