/*
 * Asks the repository to mark the reservation arrived, then opens the cashier for its table or
 * writes a message into the shared state, and clears arrivalBusyId once the outcome is handled.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

internal suspend fun arriveReservation(
    repository: ReservationRepository,
    reservation: ReservationEntity,
    onStartCashierForTable: (Long) -> Unit,
    message: MutableState<String?>,
    arrivalBusyId: MutableState<Long?>
) {
    when (repository.arrive(reservation.id)) {
        // requireNotNull throws IllegalArgumentException when tableId is null, and arrivalBusyId
        // is then left set.
        ReservationArrivalResult.Arrived -> onStartCashierForTable(requireNotNull(reservation.tableId))
        ReservationArrivalResult.OpenOrderExists -> {
            message.value = "该桌台还有未结订单，请先完成结账或为顾客更换桌台。"
        }

        ReservationArrivalResult.TableUnavailable -> {
            message.value = "预约桌台已停用或不存在，请先在桌台管理中处理。"
        }

        ReservationArrivalResult.NotBooked -> message.value = "该预约状态已变化，请刷新后再试。"
    }
    arrivalBusyId.value = null
}
