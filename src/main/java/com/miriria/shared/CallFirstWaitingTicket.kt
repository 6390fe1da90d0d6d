/*
 * Calls, via the repository, the first WAITING ticket in the current list.
 */
package com.miriria.shared

import androidx.compose.runtime.State

internal suspend fun callFirstWaitingTicket(
    tickets: State<List<QueueTicketEntity>>,
    queueRepository: QueueRepository,
) {
    // List order decides which ticket is called.
    val next = tickets.value.firstOrNull { it.status == "WAITING" }
    if (next != null) {
        queueRepository.callTicket(next.id)
    }
}
