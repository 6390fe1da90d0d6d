/*
 * Derives a table's board status from its enabled flag, open order and booked reservations, then
 * decides whether opening that table is allowed, blocked or needs confirmation.
 * calculateTableBoardItem must run first, because tableOpenDecision reads the status and
 * nextReservation it stored. RESERVED_WAITING is only set when nextReservation is non-null.
 * cashierLayoutMode separately maps a screen width to a layout mode.
 */
package com.miriria.shared

import kotlin.ranges.coerceIn

fun calculateTableBoardItem(
    table: DiningTableEntity,
    openOrder: PosOrderEntity?,
    openAmountFen: Long,
    reservations: List<ReservationEntity>,
    now: Long,
    protectionMinutes: Int,
): TableBoardItem {
    val nextReservation = reservations
        .asSequence()
        .filter {
            // Only BOOKED reservations for this table that arrive at or after now count, and the
            // earliest one wins, so past arrivals never mark the table.
            it.tableId == table.id && it.status == "BOOKED" && it.arrivalAt >= now
        }
        .minByOrNull { it.arrivalAt }
    val protectionStartsAt = nextReservation?.let {
        // The protection window is clamped to 0–240 minutes; for example, an 18:00 arrival with 30
        // minutes starts protection at 17:30.
        it.arrivalAt - protectionMinutes.coerceIn(0, 240) * 60_000L
    }
    // Order matters here: a disabled table outranks an open order, and an open order outranks any
    // reservation state.
    val status = when {
        !table.enabled -> TableBoardStatus.DISABLED
        openOrder != null -> TableBoardStatus.DINING
        nextReservation != null && protectionStartsAt != null && now >= protectionStartsAt -> {
            TableBoardStatus.RESERVED_WAITING
        }
        nextReservation != null -> TableBoardStatus.UPCOMING_RESERVATION
        else -> TableBoardStatus.FREE
    }
    return TableBoardItem(
        table = table,
        status = status,
        openOrder = openOrder,
        openAmountFen = openAmountFen,
        nextReservation = nextReservation,
    )
}

fun tableOpenDecision(
    item: TableBoardItem,
    reservationArrival: Boolean = false,
): TableOpenDecision = when {
    !item.table.enabled -> TableOpenDecision.Blocked("${item.table.name}已停用，不能开台。")
    // A reservation arriving at an occupied table is blocked, while opening an already dining
    // table without a reservation is allowed.
    item.openOrder != null && reservationArrival -> TableOpenDecision.Blocked(
        "${item.table.name}仍在用餐，不能覆盖或合并原订单。请先完成原订单结账。",
    )
    item.openOrder != null -> TableOpenDecision.Allowed
    item.status == TableBoardStatus.RESERVED_WAITING -> TableOpenDecision.NeedsConfirmation(
        "${item.table.name}${formatReservationTime(requireNotNull(item.nextReservation).arrivalAt)}有预约，当前已进入预约保护时间。确认仍要开台吗？",
    )
    else -> TableOpenDecision.Allowed
}

fun cashierLayoutMode(widthDp: Float): CashierLayoutMode = when {
    widthDp < PHONE_LAYOUT_BREAKPOINT_DP -> CashierLayoutMode.PHONE
    widthDp < TABLET_LAYOUT_BREAKPOINT_DP -> CashierLayoutMode.TABLET
    else -> CashierLayoutMode.DESKTOP
}

sealed interface TableOpenDecision {
    data object Allowed : TableOpenDecision
    data class Blocked(val message: String) : TableOpenDecision
    data class NeedsConfirmation(val message: String) : TableOpenDecision
}
