package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus

const val RESERVATION_TABLE_NAME_MAX_LINES = 2

private val reservationDurations = listOf(60, 90, 120, 180)

@Composable
fun ReservationScreen(
    config: AppConfig,
    reservationRepository: ReservationRepository,
    enabledTables: List<DiningTableEntity>,
    compact: Boolean,
    onOpenSettings: () -> Unit,
    onStartCashierForTable: (Long) -> Unit,
) {
    val scope = rememberCoroutineScope()
    var currentDate by remember { mutableStateOf(currentLocalDate()) }
    // A new date starts a new observation; until its first emission the list is empty, so the
    // empty card and a count of 0 can show briefly.
    val reservations by reservationRepository.observeReservationsForDate(currentDate).collectAsState(initial = emptyList())
    var selectedReservation by remember { mutableStateOf<ReservationEntity?>(null) }
    var editorVisible by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    var reservationToDelete by remember { mutableStateOf<ReservationEntity?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var selectedTableId by remember { mutableStateOf<Long?>(null) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PageTitle("预约", "查看并管理桌台预约", compact)

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(formatDate(currentDate), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(
                    "当天共有 ${reservations.size} 条预约",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = if (compact) 14.sp else 13.sp,
                )
            }
            Button(
                onClick = {
                    selectedReservation = null
                    editorVisible = true
                },
                modifier = if (compact) Modifier.height(48.dp) else Modifier,
            ) {
                Text("+ 新建预约")
            }
        }
        Spacer(Modifier.height(if (compact) 4.dp else 14.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(
                onClick = { currentDate = currentDate.plus(-1, DateTimeUnit.DAY) },
                modifier = Modifier.weight(1f).height(48.dp),
                contentPadding = PaddingValues(horizontal = 4.dp),
            ) {
                // Compact layout swaps the label for an icon, keeping the label as its content
                // description.
                if (compact) {
                    AppChevronIcon(AppChevronDirection.LEFT, contentDescription = "前一天")
                } else {
                    Text("前一天", maxLines = 1)
                }
            }
            // Always resets to the device's current local date, not to the date the screen opened
            // on.
            OutlinedButton(onClick = { currentDate = currentLocalDate() }, modifier = Modifier.weight(1f).height(48.dp), contentPadding = PaddingValues(horizontal = 4.dp)) { Text("今天", maxLines = 1) }
            OutlinedButton(
                onClick = { currentDate = currentDate.plus(1, DateTimeUnit.DAY) },
                modifier = Modifier.weight(1f).height(48.dp),
                contentPadding = PaddingValues(horizontal = 4.dp),
            ) {
                if (compact) {
                    AppChevronIcon(AppChevronDirection.RIGHT, contentDescription = "后一天")
                } else {
                    Text("后一天", maxLines = 1)
                }
            }
            OutlinedButton(onClick = { showDatePicker = true }, modifier = Modifier.weight(1f).height(48.dp), contentPadding = PaddingValues(horizontal = 4.dp)) {
                Text(if (compact) "日期" else "选择日期", maxLines = 1)
            }
        }
        Spacer(Modifier.height(if (compact) 8.dp else 16.dp))

        if (reservations.isEmpty()) {
            // Same as the header button: clear any earlier selection so the editor opens empty.
            EmptyReservationCard(onAddClick = {
                selectedReservation = null
                editorVisible = true
            })
        } else {
            ReservationList(
                reservations = reservations,
                compact = compact,
                selectedTableId = selectedTableId,
                onEdit = {
                    selectedReservation = it
                    editorVisible = true
                },
                onDelete = {
                    reservationToDelete = it
                },
                onStartCashier = { reservation ->
                    scope.launch {
                        // The table stays marked in the list only while the seating call runs;
                        // finally clears it whether the call succeeds or throws.
                        selectedTableId = reservation.tableId
                        try {
                            reservationRepository.markReservationSeated(reservation.id)
                            // Cashier opens only after the reservation is marked seated, so a
                            // failed update never opens a cashier for that table.
                            onStartCashierForTable(reservation.tableId)
                        } catch (error: Exception) {
                            // A null message leaves errorMessage null, so no dialog appears for
                            // that failure.
                            errorMessage = error.message
                        } finally {
                            selectedTableId = null
                        }
                    }
                },
            )
        }

        Spacer(Modifier.height(if (compact) 78.dp else 24.dp))
    }

    if (editorVisible) {
        ReservationEditorDialog(
            reservation = selectedReservation,
            date = currentDate,
            enabledTables = enabledTables,
            onDismiss = { editorVisible = false },
            onDateSelected = { selectedDateMillis ->
                currentDate = reservationDate(selectedDateMillis)
                editorVisible = false
            },
            onSave = { entity, draft, onDone ->
                scope.launch {
                    // runCatching turns any failure into a value; onDone gets null on success and
                    // the exception's message otherwise.
                    val result = runCatching { reservationRepository.saveReservation(entity, draft) }
                    onDone(result.exceptionOrNull()?.message)
                }
            },
        )
    }

    if (showDatePicker) {
        DateInputDialog(
            initialDate = currentDate,
            onDismiss = { showDatePicker = false },
            onConfirm = {
                currentDate = it
                showDatePicker = false
            },
        )
    }

    // The confirm dialog stays up while a target is set; dismissing or cancelling clears it
    // without deleting.
    reservationToDelete?.let { target ->
        AlertDialog(
            onDismissRequest = { reservationToDelete = null },
            confirmButton = {
                Button(
                    onClick = {
                        scope.launch {
                            try {
                                reservationRepository.deleteReservation(target.id)
                                // Cleared only after the delete succeeds; on failure the confirm
                                // dialog stays open under the error dialog, so the user can retry.
                                reservationToDelete = null
                            } catch (error: Exception) {
                                errorMessage = error.message
                            }
                        }
                    },
                ) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { reservationToDelete = null }) { Text("取消") }
            },
            title = { Text("确定要删除预定吗？") },
            text = { Text("删除后无法恢复。") },
        )
    }

    // Shown on top of any other open dialog; dismissing only clears the message.
    errorMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { errorMessage = null },
            title = { Text("提示") },
            text = { Text(message) },
            confirmButton = {
                Button(onClick = { errorMessage = null }) { Text("确定") }
            },
        )
    }
}
