package com.miriria.shared

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each button launches a separate coroutine in coroutineScope, so taps never wait on the
 * repository and repeated taps send repeated calls.
 */
private fun queueScreenItemContent(
    items: List<QueueTicketEntity>,
    coroutineScope: CoroutineScope,
    queueRepository: QueueRepository,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val ticket = items[index]
    QueueTicketRow(
        ticket = ticket,
        onCall = { coroutineScope.launch { queueRepository.callTicket(ticket.id) } },
        onSkip = { coroutineScope.launch { queueRepository.skipTicket(ticket.id) } },
        onComplete = { coroutineScope.launch { queueRepository.completeTicket(ticket.id) } },
    )
}
