/*
 * Takes a ticket using the party size and the trimmed note.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

internal suspend fun takeQueueTicket(
    queueRepository: QueueRepository,
    partySize: MutableState<Int>,
    note: MutableState<String>,
) {
    queueRepository.takeTicket(partySize.value, note.value.trim())
    // Skipped if takeTicket throws, so the note is kept.
    note.value = ""
}
