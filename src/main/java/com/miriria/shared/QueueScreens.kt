/*
 * Builds the walk-in queue screen: a list of active tickets read from the repository, a form that
 * issues a new ticket with a party size and an optional note, and call, skip and complete actions.
 * QueueScreen collects the repository's ticket flow into Compose state and keeps the form fields
 * in remembered state holders. Every repository action runs in a coroutine started through
 * launchReporting with the same failure state that UiMessageDialog receives at the end.
 * QueueTicketRow only draws one ticket and forwards its button taps to the callbacks QueueScreen
 * gives it.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import compose.icons.FeatherIcons
import compose.icons.feathericons.Minus
import compose.icons.feathericons.Plus

@Composable
fun QueueScreen(queueRepository: QueueRepository, compact: Boolean) {
    // The scope belongs to this composition, so coroutines still running are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // The State object is kept, not just its value, because callFirstWaitingTicket receives it and
    // reads the list at the moment it runs. Until the flow first emits, the list is empty and the
    // empty-queue banner shows.
    val ticketsState = queueRepository.observeActiveTickets().collectAsState(initial = emptyList())
    val tickets by ticketsState
    // The holder is passed to takeQueueTicket rather than the number, so the helper works with
    // whatever size is current when its coroutine runs.
    val partySizeState = remember { mutableStateOf(1) }
    var partySize by partySizeState
    val noteState = remember { mutableStateOf("") }
    var note by noteState
    // Null means there is no message to show; every launch on this screen shares this one holder.
    val failure = remember { mutableStateOf<UiMessage?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().padding(if (compact) 12.dp else 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text("排号", fontWeight = FontWeight.Bold, style = if (compact) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleLarge)
            // The weighted spacer takes all free width, which pushes the call button to the right
            // edge of the header.
            Spacer(Modifier.weight(1f))
            // Calls the first ticket that is still waiting.
            Button(
                onClick = {
                    scope.launchReporting(failure) {
                        // Reads the list when the coroutine runs, so it can change after the
                        // enabled check. If no waiting ticket is left by then, nothing is called.
                        callFirstWaitingTicket(ticketsState, queueRepository)
                    }
                },
                enabled = tickets.any { it.status == QueueTicketStatus.WAITING.name },
            ) { Text("叫下一位") }
        }
        Spacer(Modifier.height(12.dp))

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = CardDefaults.outlinedCardBorder(),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("取号", fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                    Text("给到店顾客一个排队号，叫到后再安排桌台。", color = AppColors.textSecondary, fontSize = 12.sp)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Party size is kept within 1 to 20. At 1 a tap on minus changes nothing, so
                    // the size never reaches 0.
                    IconButton(onClick = { if (partySize > 1) partySize-- }) { Icon(FeatherIcons.Minus, "减少人数", modifier = Modifier.size(18.dp)) }
                    Text(
                        "$partySize 人",
                        modifier = Modifier.padding(horizontal = 6.dp),
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                    )
                    // At 20 a tap on plus changes nothing, which is the upper end of the range.
                    IconButton(onClick = { if (partySize < 20) partySize++ }) { Icon(FeatherIcons.Plus, "增加人数", modifier = Modifier.size(18.dp)) }
                }
            }
            // The field is single-line, so the note can't contain line breaks typed from the
            // keyboard.
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp),
                label = { Text("备注（选填，如「靠窗」「大桌」）") },
                singleLine = true,
            )
            Button(
                onClick = {
                    scope.launchReporting(failure) {
                        // Party size stays in the form after issuing; the note is cleared.
                        takeQueueTicket(queueRepository, partySizeState, noteState)
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(14.dp),
            ) { Text("取号") }
        }

        Spacer(Modifier.height(14.dp))
        // This branch also shows briefly on first composition, before the flow has delivered any
        // tickets.
        if (tickets.isEmpty()) {
            AppInfoBanner("当前没有等待的号。点上方「取号」生成排队号，叫到号后再安排入座。", AppStatusTone.NEUTRAL)
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keying by id keeps each row's identity when tickets are added, removed or
                // reordered; the ids are unique, as LazyColumn requires. Each button launches a
                // separate coroutine, so taps never wait on the repository.
                items(tickets, key = { it.id }) { ticket ->
                    QueueTicketRow(
                        ticket = ticket,
                        onCall = { scope.launchReporting(failure) { queueRepository.callTicket(ticket.id) } },
                        onSkip = { scope.launchReporting(failure) { queueRepository.skipTicket(ticket.id) } },
                        onDone = { scope.launchReporting(failure) { queueRepository.completeTicket(ticket.id) } },
                    )
                }
            }
        }
    }
    // The dialog sits outside the Column, so it is not laid out in the column's flow, and it reads
    // the shared failure holder.
    UiMessageDialog(failure)
}

@Composable
private fun QueueTicketRow(ticket: QueueTicketEntity, onCall: () -> Unit, onSkip: () -> Unit, onDone: () -> Unit) {
    // valueOf throws on a string that is not a constant name, and runCatching turns that into
    // WAITING. A ticket with status "FOO" is therefore drawn with waiting colors and a call button
    // instead of breaking the row.
    val status = runCatching { QueueTicketStatus.valueOf(ticket.status) }.getOrDefault(QueueTicketStatus.WAITING)
    // The first color of the pair is the label text and the second is its background. Any status
    // other than WAITING or CALLED gets the muted pair.
    val colors = when (status) {
        QueueTicketStatus.WAITING -> AppColors.primaryPressed to AppColors.primarySoft
        QueueTicketStatus.CALLED -> AppColors.warning to AppColors.warningSoft
        else -> AppColors.textSecondary to AppColors.surfaceMuted
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = CardDefaults.outlinedCardBorder(),
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("№${ticket.ticketNo}", fontWeight = FontWeight.Bold, fontSize = 22.sp)
                // The separator and the note are appended only when the note has visible text. For
                // example, 4 people with note "靠窗" shows "4 人 · 靠窗", and a blank note shows just
                // "4 人".
                Text("${ticket.partySize} 人${if (ticket.note.isNotBlank()) " · ${ticket.note}" else ""}", color = AppColors.textSecondary, fontSize = 13.sp)
            }
            Surface(shape = MaterialTheme.shapes.small, color = colors.second) {
                Text(status.displayName, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = colors.first, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.width(8.dp))
            // The call button is hidden only for a ticket that has already been called. Skip and
            // complete stay available in every status.
            if (status != QueueTicketStatus.CALLED) {
                OutlinedButton(onClick = onCall) { Text("叫号") }
                Spacer(Modifier.width(6.dp))
            }
            OutlinedButton(onClick = onSkip) { Text("过号") }
            Spacer(Modifier.width(6.dp))
            Button(onClick = onDone) { Text("完成") }
        }
    }
}
