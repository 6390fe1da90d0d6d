/*
 * Shows one day's reservations and lets staff add, edit, cancel and check in guests, with a form
 * dialog for creating or changing a reservation. ReservationScreen holds the viewed date and every
 * dialog's state, collects that day's reservations from the repository, and passes per-item
 * callbacks down to a list that draws desktop rows, a two-column tablet card grid or a phone card
 * column, chosen by width. Repository work runs in the screen's coroutine scope through
 * saveReservation, arriveReservation and cancelReservation. Those report back by writing the
 * shared error, busy and cancel-target states, or by calling the save result callback. The editor
 * keeps each field in its own MutableState, and saveReservationClicked validates those strings,
 * builds a ReservationDraft in the device time zone and marks the form as saving before handing it
 * on. Pure helpers at the end pick layouts and column counts from widths in dp and format
 * durations and dates.
 */
@file:OptIn(ExperimentalLayoutApi::class)

package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Caps the table name at this many lines in both the compact card and the desktop row, so a long
 * name ends in an ellipsis the same way in each.
 */
const val RESERVATION_TABLE_NAME_MAX_LINES = 2

// Selectable reservation lengths, in minutes.
private val reservationDurations = listOf(60, 90, 120, 180)

/**
 * Each dialog below is drawn only while its flag or target state declared here is set, so showing
 * or closing a dialog is just a state write.
 */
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
    // The viewed date starts as today in the device time zone and changes only through the day
    // buttons, the date dialog or a successful save.
    var currentDate by remember { mutableStateOf(currentLocalDate()) }
    // Queried again whenever currentDate changes; before the flow first emits, the initial empty
    // list makes the page show the empty card and a count of 0.
    val reservations by reservationRepository.observeReservationsForDate(currentDate).collectAsState(initial = emptyList())
    // Null opens the editor in create mode; a value opens it on that reservation.
    var selectedReservation by remember { mutableStateOf<ReservationEntity?>(null) }
    var editorVisible by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    // These three are held as MutableState objects rather than delegated properties because
    // arriveReservation and cancelReservation receive the holders and write them directly.
    val reservationToCancel = remember { mutableStateOf<ReservationEntity?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Holds the id of the reservation whose arrival call is running; only that item's arrive
    // button is disabled and reads as busy.
    val arrivalBusyId = remember { mutableStateOf<Long?>(null) }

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
            // Clearing selectedReservation first makes the editor open empty instead of on the
            // last edited reservation.
            Button(
                onClick = {
                    selectedReservation = null
                    editorVisible = true
                },
                modifier = if (compact) Modifier.height(48.dp) else Modifier,
            ) {
                Text("新增预约")
            }
        }
        Spacer(Modifier.height(if (compact) 4.dp else 14.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // kotlinx-datetime rolls over month and year ends, so stepping back from the first of
            // a month lands on the last day of the previous month.
            OutlinedButton(
                onClick = { currentDate = currentDate.plus(-1, DateTimeUnit.DAY) },
                modifier = Modifier.weight(1f).height(48.dp),
                contentPadding = PaddingValues(horizontal = 4.dp),
            ) {
                if (compact) {
                    AppChevronIcon(AppChevronDirection.LEFT, label = "前一天")
                } else {
                    Text("前一天", maxLines = 1)
                }
            }
            // Reads the clock again at click time, so this returns to the current day even after
            // midnight has passed on an open screen.
            OutlinedButton(onClick = { currentDate = currentLocalDate() }, modifier = Modifier.weight(1f).height(48.dp), contentPadding = PaddingValues(horizontal = 4.dp)) { Text("今天", maxLines = 1) }
            OutlinedButton(
                onClick = { currentDate = currentDate.plus(1, DateTimeUnit.DAY) },
                modifier = Modifier.weight(1f).height(48.dp),
                contentPadding = PaddingValues(horizontal = 4.dp),
            ) {
                if (compact) {
                    AppChevronIcon(AppChevronDirection.RIGHT, label = "后一天")
                } else {
                    Text("后一天", maxLines = 1)
                }
            }
            // In compact mode the shorter label lets four equal-weight buttons share one row.
            OutlinedButton(onClick = { showDatePicker = true }, modifier = Modifier.weight(1f).height(48.dp), contentPadding = PaddingValues(horizontal = 4.dp)) {
                Text(if (compact) "日期" else "选择日期", maxLines = 1)
            }
        }
        Spacer(Modifier.height(if (compact) 8.dp else 16.dp))

        // The empty card offers the same create action as the header button, clearing any previous
        // selection first.
        if (reservations.isEmpty()) {
            EmptyReservationCard(onAdd = {
                selectedReservation = null
                editorVisible = true
            })
        } else {
            // Each callback receives the tapped reservation; edit and cancel only set state here,
            // while arrival starts repository work in the screen scope.
            ReservationList(
                list = reservations,
                compact = compact,
                arrivalBusyId = arrivalBusyId.value,
                onEdit = {
                    selectedReservation = it
                    editorVisible = true
                },
                onCancel = {
                    reservationToCancel.value = it
                },
                onArrive = { reservation ->
                    scope.launch {
                        // The reservation stays marked in the list only while the arrival call runs;
                        // finally clears it whether the call succeeds or throws.
                        arrivalBusyId.value = reservation.id
                        try {
                            // Cashier opens only after the reservation is marked arrived, so a
                            // refused arrival never opens a cashier for that table.
                            arriveReservation(reservationRepository, reservation, onStartCashierForTable, errorMessage, arrivalBusyId)
                        } catch (error: Exception) {
                            // A null or blank message falls back to a generic text, so a dialog
                            // always appears for that failure.
                            errorMessage.value = error.message?.takeIf { it.isNotBlank() } ?: "到店处理失败，请重试。"
                        } finally {
                            arrivalBusyId.value = null
                        }
                    }
                },
            )
        }

        Spacer(Modifier.height(if (compact) 78.dp else 24.dp))
    }

    // When editorVisible turns false the dialog leaves composition and its remembered form state
    // is dropped, so the next opening starts from the given reservation or from empty fields.
    if (editorVisible) {
        // After a save, onSaved moves the view to the local date of the saved arrival, so a
        // reservation booked for another day is shown at once, then closes the editor.
        ReservationEditorDialog(
            reservation = selectedReservation,
            defaultDate = currentDate,
            tables = enabledTables,
            onDismiss = { editorVisible = false },
            onSaved = { selectedDateMillis ->
                currentDate = reservationDate(selectedDateMillis)
                editorVisible = false
            },
            onSave = { entity, draft, onDone ->
                scope.launch {
                    // saveReservation turns any failure into a ReservationSaveResult, which onDone
                    // receives.
                    saveReservation(entity, reservationRepository, draft, onDone)
                }
            },
        )
    }

    // A confirmed date replaces currentDate, which also switches the collected reservation flow to
    // that day.
    if (showDatePicker) {
        DateInputDialog(
            date = currentDate,
            onDismiss = { showDatePicker = false },
            onConfirm = {
                currentDate = it
                showDatePicker = false
            },
        )
    }

    // The confirm dialog stays up while a target is set; dismissing or going back clears it
    // without cancelling.
    reservationToCancel.value?.let { target ->
        AlertDialog(
            onDismissRequest = { reservationToCancel.value = null },
            confirmButton = {
                Button(
                    onClick = {
                        scope.launch {
                            // Clears the target whether or not the cancel succeeds; a failure shows
                            // in the error dialog.
                            cancelReservation(reservationRepository, target, errorMessage, reservationToCancel)
                        }
                    },
                ) { Text("确认取消") }
            },
            dismissButton = {
                TextButton(onClick = { reservationToCancel.value = null }) { Text("返回") }
            },
            title = { Text("取消预约", fontWeight = FontWeight.Bold) },
            text = { Text("确定取消该预约吗？取消后记录仍会保留。") },
        )
    }

    // Shared by the arrival and cancel paths; the message stays until dismissed, and a later
    // failure replaces it.
    errorMessage.value?.let { message ->
        AlertDialog(
            onDismissRequest = { errorMessage.value = null },
            title = { Text("预约提示", fontWeight = FontWeight.Bold) },
            text = { Text(message) },
            confirmButton = {
                Button(onClick = { errorMessage.value = null }) { Text("知道了") }
            },
        )
    }
}

/**
 * The BoxWithConstraints wrapper gives the content a maxWidth to choose its layout from.
 */
@Composable
private fun ReservationList(
    list: List<ReservationEntity>,
    compact: Boolean,
    arrivalBusyId: Long?,
    onEdit: (ReservationEntity) -> Unit,
    onCancel: (ReservationEntity) -> Unit,
    onArrive: (ReservationEntity) -> Unit
) {
    BoxWithConstraints(Modifier.fillMaxWidth()) { ReservationListContent(list, arrivalBusyId, onArrive, onEdit, onCancel) }
}

// Body of the reservation list content. Lays out the reservations as a centered desktop
// column of rows, a tablet flow of compact cards two per row, or a phone column,
// chosen by the available width.
@Composable
private fun BoxWithConstraintsScope.ReservationListContent(
    reservations: List<ReservationEntity>,
    arrivalBusyId: Long?,
    onArrive: (ReservationEntity) -> Unit,
    onEdit: (ReservationEntity) -> Unit,
    onCancel: (ReservationEntity) -> Unit,
) {
    when (reservationListLayout(maxWidth.value)) {
        // The inner centered box keeps the column of rows at most 1280dp wide and centered on very
        // wide windows.
        ReservationListLayout.DESKTOP -> BoxWithConstraints(
            Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopCenter,
        ) {
            Column(
                Modifier.fillMaxWidth().widthIn(max = 1280.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // arrivalBusy is true only for the item whose id equals arrivalBusyId; a null id
                // marks none.
                reservations.forEach { item ->
                    ReservationDesktopRow(
                        entity = item,
                        arrivalBusy = arrivalBusyId == item.id,
                        onArrive = { onArrive(item) },
                        onEdit = { onEdit(item) },
                        onCancel = { onCancel(item) },
                    )
                }
            }
        }
        // At most two cards per row, each sized below to half the width less one gap.
        ReservationListLayout.TABLET -> FlowRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            maxItemsInEachRow = 2,
        ) {
            // maxWidth comes from the outer constraints scope. For a 700dp list: (700 - 12) / 2 =
            // 344dp per card, so two cards plus the 12dp spacing exactly fill a row.
            val itemWidth = (this@ReservationListContent.maxWidth - 12.dp) / 2
            reservations.forEach { item ->
                ReservationCompactCard(
                    entity = item,
                    compact = false,
                    arrivalBusy = arrivalBusyId == item.id,
                    onArrive = { onArrive(item) },
                    onEdit = { onEdit(item) },
                    onCancel = { onCancel(item) },
                    modifier = Modifier.width(itemWidth),
                )
            }
        }
        // The phone layout stacks full-width cards with compact sizing and 8dp gaps.
        ReservationListLayout.PHONE -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            reservations.forEach { item ->
                ReservationCompactCard(
                    entity = item,
                    compact = true,
                    arrivalBusy = arrivalBusyId == item.id,
                    onArrive = { onArrive(item) },
                    onEdit = { onEdit(item) },
                    onCancel = { onCancel(item) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Card used by the tablet and phone layouts; compact switches padding and font sizes and is passed
 * on to the pill and action row.
 */
@Composable
private fun ReservationCompactCard(
    entity: ReservationEntity,
    compact: Boolean,
    modifier: Modifier,
    arrivalBusy: Boolean,
    onEdit: () -> Unit,
    onCancel: () -> Unit,
    onArrive: () -> Unit
) {
    // Status is compared as raw text; any value other than these two counts as pending, so the
    // card shows the pending pill and keeps its actions.
    val isCancelled = entity.status == "CANCELLED"
    val isArrived = entity.status == "ARRIVED"
    AppCard(modifier, compact, PaddingValues(0.dp)) {
        Column(Modifier.padding(if (compact) 10.dp else 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name takes the remaining width so the status pill stays pinned at the end of
                // the row.
                Text(entity.customerName, fontWeight = FontWeight.Bold, fontSize = if (compact) 16.sp else 17.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                ReservationStatusPill(entity, compact)
            }
            Spacer(Modifier.height(4.dp))
            // Time, party size followed by 人, and the booked length from durationText, kept to a
            // single line.
            Text("${formatReservationTime(entity.arrivalAt)} · ${entity.partySize}人 · ${durationText(entity)}", fontSize = 13.sp, maxLines = 1)
            Text(entity.tableNameSnapshot, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = RESERVATION_TABLE_NAME_MAX_LINES, overflow = TextOverflow.Ellipsis)
            // The remark and its separator are added only when the remark is not blank, so an
            // empty remark leaves just the phone number.
            Text(entity.phone + if (entity.remark.isBlank()) "" else " · ${entity.remark}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Cancelled and arrived reservations offer no actions.
            if (!isCancelled && !isArrived) {
                Spacer(Modifier.height(8.dp))
                ReservationActionRow(
                    arrivalBusy = arrivalBusy,
                    onEdit = onEdit,
                    onCancel = onCancel,
                    onArrive = onArrive,
                    compact = compact
                )
            }
        }
    }
}

/**
 * Desktop variant: one full-width card per reservation, laid out as a single row of aligned
 * columns.
 */
@Composable
private fun ReservationDesktopRow(
    entity: ReservationEntity,
    arrivalBusy: Boolean,
    onEdit: () -> Unit,
    onCancel: () -> Unit,
    onArrive: () -> Unit
) {
    val isCancelled = entity.status == "CANCELLED"
    val isArrived = entity.status == "ARRIVED"
    AppCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(0.dp)) {
        ReservationDesktopRowContent(entity, isArrived, isCancelled, arrivalBusy, onEdit, onCancel, onArrive)
    }
}

// Draws one desktop row for a reservation: the time, the guest and phone, party size,
// table, duration, the status pill and remark, and the action buttons when they apply.
@Composable
private fun ReservationDesktopRowContent(
    entity: ReservationEntity,
    isArrived: Boolean,
    isCancelled: Boolean,
    arrivalBusy: Boolean,
    onEdit: () -> Unit,
    onCancel: () -> Unit,
    onArrive: () -> Unit
) {
    // The 72dp minimum keeps rows with and without action buttons at the same height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed widths on time, party size, duration, status and actions keep those columns
        // aligned from row to row, while name, table and remark share the rest by weight.
        Text(
            text = formatReservationTime(entity.arrivalAt),
            modifier = Modifier.width(48.dp),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
        // Name and phone share a column that grows by weight but stays between 130dp and 210dp.
        Column(
            modifier = Modifier
                .weight(1.05f)
                .widthIn(min = 130.dp, max = 210.dp)
        ) {
            Text(
                text = entity.customerName,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = entity.phone,
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1
            )
        }
        Text(
            text = "${entity.partySize}人",
            modifier = Modifier.width(42.dp),
            fontSize = 13.sp
        )
        Text(
            text = entity.tableNameSnapshot,
            modifier = Modifier
                .weight(0.95f)
                .widthIn(min = 110.dp, max = 210.dp),
            fontSize = 13.sp,
            maxLines = RESERVATION_TABLE_NAME_MAX_LINES,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = durationText(entity),
            modifier = Modifier.width(62.dp),
            fontSize = 13.sp
        )
        // The pill is drawn with its compact padding here so it fits the 62dp slot.
        Box(
            modifier = Modifier.width(62.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            ReservationStatusPill(entity, true)
        }
        Text(
            text = entity.remark,
            modifier = Modifier
                .weight(0.8f)
                .widthIn(max = 180.dp),
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The action box keeps its 218dp width even when empty, so cancelled and arrived rows keep
        // the same column positions as pending ones.
        Box(
            modifier = Modifier.width(218.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            // Arrived or cancelled reservations get no action buttons, but arrivalBusy does not hide
            // them; it is only passed through.
            if (!isArrived && !isCancelled) {
                // The fifth positional argument is desktop, so the buttons use 40dp height and
                // their natural widths; compact keeps its default of false.
                ReservationActionRow(arrivalBusy, onEdit, onCancel, onArrive, true)
            }
        }
    }
}

// Status pill and action row shown beside each reservation entry.

@Composable
private fun ReservationStatusPill(
    reservation: ReservationEntity,
    compact: Boolean,
) {
    // Maps each status to a label and color; an unknown status falls to the pending case.
    val (label, color) = when (reservation.status) {
        "ARRIVED" -> "已到店" to AppColors.success
        "CANCELLED" -> "已取消" to MaterialTheme.colorScheme.onSurfaceVariant
        else -> "待到店" to MaterialTheme.colorScheme.primary
    }
    // The background uses the same color at 12% alpha, with the label drawn in the full color.
    Surface(
        shape = MaterialTheme.shapes.small,
        color = color.copy(alpha = 0.12f),
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = if (compact) 6.dp else 8.dp, vertical = 4.dp),
            color = color,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/**
 * Shared by cards and desktop rows; desktop switches off the weighted full-width layout and
 * shrinks heights and padding.
 */
@Composable
private fun ReservationActionRow(
    arrivalBusy: Boolean,
    onEdit: () -> Unit,
    onCancel: () -> Unit,
    onArrive: () -> Unit,
    desktop: Boolean = false,
    compact: Boolean = false,
) {
    // Desktop rows use 40dp buttons; cards use 48dp.
    val height = if (desktop) 40.dp else 48.dp
    // Outside desktop the row fills the width and splits it by weights 1.35, 0.8 and 0.8, so the
    // arrive button gets about 46% (1.35 / 2.95) of the space left after gaps.
    Row(
        modifier = if (desktop) Modifier else Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(if (desktop || compact) 4.dp else 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only this button is disabled while busy; edit and cancel stay active during the arrival
        // call.
        Button(
            onClick = onArrive,
            modifier = if (desktop) Modifier.height(height) else Modifier.weight(1.35f).height(height),
            enabled = !arrivalBusy,
            contentPadding = PaddingValues(horizontal = if (desktop) 8.dp else 4.dp, vertical = 0.dp),
        ) {
            // Desktop or compact mode uses 12sp text, otherwise 13sp.
            Text(if (arrivalBusy) "处理中" else "到店点餐", fontSize = if (desktop || compact) 12.sp else 13.sp, maxLines = 1)
        }
        OutlinedButton(
            onClick = onEdit,
            modifier = if (desktop) Modifier.height(height) else Modifier.weight(0.8f).height(height),
            contentPadding = PaddingValues(horizontal = if (desktop) 8.dp else 4.dp, vertical = 0.dp),
        ) {
            Text("修改", fontSize = if (desktop || compact) 12.sp else 13.sp, maxLines = 1)
        }
        TextButton(
            onClick = onCancel,
            modifier = if (desktop) Modifier.height(height) else Modifier.weight(0.8f).height(height),
            contentPadding = PaddingValues(horizontal = 2.dp, vertical = 0.dp),
        ) {
            Text("取消", color = MaterialTheme.colorScheme.error, fontSize = if (desktop || compact) 12.sp else 13.sp, maxLines = 1)
        }
    }
}

@Composable
private fun ReservationEditorDialog(
    reservation: ReservationEntity?,
    defaultDate: LocalDate,
    tables: List<DiningTableEntity>,
    onDismiss: () -> Unit,
    onSaved: (Long) -> Unit,
    onSave: (ReservationEntity?, ReservationDraft, (ReservationSaveResult) -> Unit) -> Unit,
) {
    // Arrival times are stored as epoch milliseconds and shown in the device's current time zone.
    val timeZone = TimeZone.currentSystemDefault()
    val existingArrival = reservation?.let { Instant.fromEpochMilliseconds(it.arrivalAt).toLocalDateTime(timeZone) }
    // Keyed on reservation, so the fields reload when a different reservation is passed in.
    val customerName = remember(reservation) { mutableStateOf(reservation?.customerName.orEmpty()) }
    val phone = remember(reservation) { mutableStateOf(reservation?.phone.orEmpty()) }
    // A new reservation starts at "2"; an existing one shows its stored party size.
    val partySize = remember(reservation) { mutableStateOf(reservation?.partySize?.toString().orEmpty().ifBlank { "2" }) }
    // Also keyed on defaultDate, so a new reservation starts on the day being viewed.
    val date = remember(reservation, defaultDate) { mutableStateOf((existingArrival?.date ?: defaultDate).toString()) }
    // LocalTime text can carry seconds, so take(5) keeps only hours and minutes; a new reservation
    // starts at 18:00.
    val time = remember(reservation) { mutableStateOf(existingArrival?.time?.toString()?.take(5).orEmpty().ifBlank { "18:00" }) }
    // An existing duration that is not one of the offered choices falls back to two hours.
    val durationMinutes = remember(reservation) {
        // Minutes are the stored span divided by 60,000 with integer division: a 5,400,000 ms span
        // gives 90 and stays, while a 6,000,000 ms span gives 100, which is not offered and
        // becomes 120.
        mutableStateOf(
            reservation?.let { ((it.expectedEndAt - it.arrivalAt) / 60_000L).toInt() }
                ?.takeIf { it in reservationDurations }
                ?: 120
        )
    }
    // Keeps the stored table only while it is still among the enabled tables, otherwise the first
    // enabled table; with no tables the id is null and saving is refused.
    val tableId = remember(reservation, tables) {
        mutableStateOf(reservation?.tableId?.takeIf { id -> tables.any { it.id == id } } ?: tables.firstOrNull()?.id)
    }
    val remark = remember(reservation) { mutableStateOf(reservation?.remark.orEmpty()) }
    // Not keyed; it starts fresh each time the dialog enters composition.
    val saveState = remember { mutableStateOf(ReservationFormSaveState()) }
    val saving = saveState.value.isSaving

    // While saving, the confirm button is disabled and dismiss requests are ignored, so the dialog
    // cannot close in the middle of a save.
    ResponsiveFormDialog(
        title = if (reservation == null) "\u65b0\u589e\u9884\u7ea6" else "\u4fee\u6539\u9884\u7ea6",
        confirmLabel = if (saving) "\u6b63\u5728\u4fdd\u5b58" else "\u4fdd\u5b58",
        confirmEnabled = !saving,
        onDismissRequest = { if (!saving) onDismiss() },
        onConfirm = {
            saveReservationClicked(onSave, reservation, date, time, tableId, saveState, customerName, phone, partySize, durationMinutes, remark, onSaved)
        },
    ) { windowClass ->
        ReservationEditorDialogContent(
            name = customerName,
            phone = phone,
            partySize = partySize,
            dateText = date,
            timeText = time,
            durationMinutes = durationMinutes,
            tables = tables,
            tableId = tableId,
            notes = remark,
            saveState = saveState,
            windowClass = windowClass,
        )
    }
}

// Validates the form, then hands the draft to onSave; failures are shown as feedback.
internal fun saveReservationClicked(
    onSave: (ReservationEntity?, ReservationDraft, (ReservationSaveResult) -> Unit) -> Unit,
    entity: ReservationEntity?,
    dateText: MutableState<String>,
    timeText: MutableState<String>,
    tableId: MutableState<Long?>,
    saveState: MutableState<ReservationFormSaveState>,
    name: MutableState<String>,
    phone: MutableState<String>,
    partySize: MutableState<String>,
    durationMinutes: MutableState<Int>,
    notes: MutableState<String>,
    onSaved: (Long) -> Unit
) {
    // Both texts are trimmed and parsed in the device time zone; an unparseable date or time
    // yields null.
    val arrivalAt = parseLocalDateTime(readDate(dateText), readTime(timeText))
    val selectedTableId = readTable(tableId)
    // Checks run in order, so a bad date or time is reported before a missing table, and only one
    // message shows at a time.
    when {
        arrivalAt == null -> setSaveState(saveState, ReservationFormSaveState(
            feedback = ReservationSaveFeedback(
                title = "无法保存预约",
                message = "日期或到店时间格式不正确。"
            )
        ))
        selectedTableId == null -> setSaveState(saveState, ReservationFormSaveState(
            feedback = ReservationSaveFeedback(
                title = "无法保存预约",
                message = "请选择已启用的桌台。"
            )
        ))
        else -> {
            // Marked as saving before onSave runs, which disables confirm and blocks dismissal
            // until a result comes back.
            setSaveState(saveState, ReservationFormSaveState(isSaving = true))
            val arrivalAtMillis = arrivalAt.toEpochMilliseconds()
            val draft = ReservationDraft(
                customerName = readName(name),
                phone = readPhone(phone),
                partySize = readPartySize(partySize).toIntOrNull() ?: 0,
                arrivalAt = arrivalAtMillis,
                expectedEndAt = arrivalAtMillis + readDuration(durationMinutes) * 60_000L,
                tableId = selectedTableId,
                remark = readNotes(notes)
            )
            // On Saved the saving state is left untouched because onSaved closes the dialog and
            // discards it; any other result is turned into a new form state by
            // reservationFormSaveCompleted.
            onSave(entity, draft) { result ->
                if (result is ReservationSaveResult.Saved) {
                    // Passes the arrival millis so the screen can switch to that reservation's
                    // day.
                    onSaved(draft.arrivalAt)
                } else {
                    setSaveState(saveState, reservationFormSaveCompleted(result))
                }
            }
        }
    }
}

/**
 * Body of the editor: feedback, basic fields, duration choices, table choices and notes, each
 * reading and writing the holders passed in.
 */
@Composable
internal fun ColumnScope.ReservationEditorDialogContent(
    name: MutableState<String>,
    phone: MutableState<String>,
    partySize: MutableState<String>,
    dateText: MutableState<String>,
    timeText: MutableState<String>,
    durationMinutes: MutableState<Int>,
    tables: List<DiningTableEntity>,
    tableId: MutableState<Long?>,
    notes: MutableState<String>,
    saveState: MutableState<ReservationFormSaveState>,
    windowClass: AppWindowClass
) {
    // Only the phone window class counts as compact for the form.
    val compact = windowClass == AppWindowClass.PHONE
    val formSaveState = readSaveState(saveState)
    // Feedback from the last failed attempt stays above the fields until saveState is replaced.
    formSaveState.feedback?.let { ReservationSaveFeedbackCard(feedback = it) }
    ReservationBasicFields(
        name = readName(name),
        onNameChange = { setName(name, it) },
        phone = readPhone(phone),
        onPhoneChange = { setPhone(phone, it) },
        partySize = readPartySize(partySize),
        onPartySizeChange = { setPartySize(partySize, it) },
        dateText = readDate(dateText),
        onDateChange = { setDate(dateText, it) },
        timeText = readTime(timeText),
        onTimeChange = { setTime(timeText, it) },
        compact = compact
    )
    Text(text = "预计用餐时长", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = AppSpacing.xs))
    ReservationDurationOptions(readDuration(durationMinutes), compact) { setDuration(durationMinutes, it) }
    Text(text = "预约桌台", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = AppSpacing.xs))
    // With no enabled tables, tableId stays null, so pressing save reports the missing table
    // instead of saving.
    if (tables.isEmpty()) {
        Text(text = "暂无已启用桌台。请先关掉这个窗口，到「设置 → 桌台管理」里添加桌台并启用。", color = MaterialTheme.colorScheme.error)
    } else {
        ReservationTableOptions(
            tables = tables,
            selectedTableId = readTable(tableId),
            compact = compact,
            preferredWideColumns = reservationPreferredTableColumns(windowClass)
        ) { setTable(tableId, it) }
    }
    // Notes use a multi-line field with a minimum height from FORM_DIALOG_NOTES_MIN_HEIGHT_DP.
    OutlinedTextField(
        value = readNotes(notes),
        onValueChange = { setNotes(notes, it) },
        label = { Text("备注（最多200字）") },
        modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = FORM_DIALOG_NOTES_MIN_HEIGHT_DP.dp),
        minLines = 2
    )
}

@Composable
private fun ReservationBasicFields(
    name: String,
    onNameChange: (String) -> Unit,
    phone: String,
    onPhoneChange: (String) -> Unit,
    partySize: String,
    onPartySizeChange: (String) -> Unit,
    dateText: String,
    onDateChange: (String) -> Unit,
    timeText: String,
    onTimeChange: (String) -> Unit,
    compact: Boolean
) {
    // The wrapper exposes maxWidth so the content can choose how many fields share a row.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        ReservationBasicFieldsContent(compact, name, onNameChange, phone, onPhoneChange, partySize, onPartySizeChange, dateText, onDateChange, timeText, onTimeChange)
    }
}

@Composable
private fun BoxWithConstraintsScope.ReservationBasicFieldsContent(
    compact: Boolean,
    guestName: String,
    onGuestNameChange: (String) -> Unit,
    phone: String,
    onPhoneChange: (String) -> Unit,
    guestCount: String,
    onGuestCountChange: (String) -> Unit,
    date: String,
    onDateChange: (String) -> Unit,
    time: String,
    onTimeChange: (String) -> Unit
) {
    // For example, a compact form 320dp wide is below 350 and at least 280, so it uses
    // PHONE_MIXED.
    when (reservationBasicFieldLayout(maxWidth.value, compact)) {
        // Both two-row layouts share one arrangement and differ only in spacing and the compact
        // flag passed to each input.
        ReservationBasicFieldLayout.WIDE_TWO_ROWS,
        ReservationBasicFieldLayout.PHONE_DENSE_TWO_ROWS -> Column(verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ReservationInput(guestName, onGuestNameChange, "顾客姓名", Modifier.weight(1f), compact)
                ReservationInput(phone, onPhoneChange, "联系电话", Modifier.weight(1f), compact)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ReservationInput(guestCount, onGuestCountChange, "人数", Modifier.weight(0.65f), compact)
                ReservationInput(date, onDateChange, "日期 yyyy-MM-dd", Modifier.weight(1.45f), compact)
                ReservationInput(time, onTimeChange, "时间 HH:mm", Modifier.weight(0.9f), compact)
            }
        }
        // Forces compact sizing and gives party size a full-width row between name and phone above
        // and date and time below.
        ReservationBasicFieldLayout.PHONE_MIXED -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ReservationInput(guestName, onGuestNameChange, "顾客姓名", Modifier.weight(1f), true)
                ReservationInput(phone, onPhoneChange, "联系电话", Modifier.weight(1f), true)
            }
            ReservationInput(guestCount, onGuestCountChange, "就餐人数", Modifier.fillMaxWidth(), true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ReservationInput(date, onDateChange, "日期 yyyy-MM-dd", Modifier.weight(1.45f), true)
                ReservationInput(time, onTimeChange, "时间 HH:mm", Modifier.weight(0.9f), true)
            }
        }
        // Every field gets its own row except date and time, which share one by weights 1.45 and
        // 0.9.
        ReservationBasicFieldLayout.STACKED -> Column(verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 10.dp)) {
            ReservationInput(guestName, onGuestNameChange, "顾客姓名", Modifier.fillMaxWidth(), compact)
            ReservationInput(phone, onPhoneChange, "联系电话", Modifier.fillMaxWidth(), compact)
            ReservationInput(guestCount, onGuestCountChange, "就餐人数", Modifier.fillMaxWidth(), compact)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ReservationInput(date, onDateChange, "日期 yyyy-MM-dd", Modifier.weight(1.45f), compact)
                ReservationInput(time, onTimeChange, "时间 HH:mm", Modifier.weight(0.9f), compact)
            }
        }
    }
}

@Composable
private fun ReservationInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier,
    compact: Boolean,
) {
    // Minimum height comes from formDialogSingleLineMinHeightDp, using the phone class when
    // compact and the tablet class otherwise.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label, maxLines = 1) },
        singleLine = true,
        modifier = modifier.defaultMinSize(
            minHeight = formDialogSingleLineMinHeightDp(
                if (compact) AppWindowClass.PHONE else AppWindowClass.TABLET,
            ).dp,
        ),
    )
}

/** Lays out the reservation duration choices in a wrapping grid sized to the available width. */
@Composable
private fun ReservationDurationOptions(
    duration: Int,
    compact: Boolean,
    onSelect: (Int) -> Unit,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // For a compact width of 360dp there are 4 columns and itemWidth = (360 - 3 × 8) / 4 =
        // 84dp, so four buttons plus three gaps fill the row.
        val columns = reservationDurationColumnCount(maxWidth.value, compact)
        val gap = 8.dp
        val itemWidth = (maxWidth - gap * (columns - 1)) / columns
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalArrangement = Arrangement.spacedBy(gap),
            maxItemsInEachRow = columns,
        ) {
            reservationDurations.forEach { minutes ->
                val selected = duration == minutes
                // Remembered per minutes and onSelect, so each button keeps the same click lambda
                // across recompositions.
                val onClick = remember(onSelect, minutes) { { onSelect(minutes) } }
                val itemModifier = Modifier
                    .width(itemWidth)
                    .heightIn(min = 48.dp)
                // The chosen duration is a filled button, the others outlined; all share the
                // computed width and a 48dp minimum height.
                if (selected) {
                    Button(
                        onClick = onClick,
                        modifier = itemModifier,
                        contentPadding = PaddingValues(horizontal = if (compact) 4.dp else 16.dp),
                    ) {
                        Text(formatReservationDuration(minutes), textAlign = TextAlign.Center, maxLines = 1)
                    }
                } else {
                    OutlinedButton(
                        onClick = onClick,
                        modifier = itemModifier,
                        contentPadding = PaddingValues(horizontal = if (compact) 4.dp else 16.dp),
                    ) {
                        Text(formatReservationDuration(minutes), textAlign = TextAlign.Center, maxLines = 1)
                    }
                }
            }
        }
    }
}

@Composable
private fun ReservationTableOptions(
    tables: List<DiningTableEntity>,
    selectedTableId: Long?,
    compact: Boolean,
    preferredWideColumns: Int,
    onSelect: (Long?) -> Unit,
) {
    // The wrapper exposes maxWidth for the column count and button width.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        reservationTableOptionsContent(compact, preferredWideColumns, tables, selectedTableId, onSelect)
    }
}

// Grid of table buttons whose width is split evenly over the available width;
// the selected table is shown as a filled button, the others as outlined ones.
@Composable
private fun BoxWithConstraintsScope.reservationTableOptionsContent(
    compact: Boolean,
    preferredWideColumns: Int,
    tables: List<DiningTableEntity>,
    selectedId: Long?,
    onSelect: (Long) -> Unit
) {
    // For a non-compact 400dp width with 4 preferred: (400 + 8) / 128 = 3.19, so 3 columns of (400
    // - 16) / 3 = 128dp.
    val columns = reservationSelectionColumnCount(maxWidth.value, compact, preferredWideColumns)
    val spacing = 8.dp
    val itemWidth = (maxWidth - spacing * (columns - 1)) / columns
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalArrangement = Arrangement.spacedBy(spacing),
        maxItemsInEachRow = columns
    ) {
        // When selectedId is null or matches no table, every button is outlined.
        tables.forEach { table ->
            val selected = selectedId == table.id
            val modifier = Modifier
                .width(itemWidth)
                .heightIn(min = 48.dp)
            if (selected) {
                Button(
                    onClick = { onSelect(table.id) },
                    modifier = modifier
                ) {
                    // Table names may wrap to two lines inside the fixed-width button.
                    Text(table.name, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, maxLines = 2)
                }
            } else {
                OutlinedButton(
                    onClick = { onSelect(table.id) },
                    modifier = modifier
                ) {
                    Text(table.name, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, maxLines = 2)
                }
            }
        }
    }
}

/**
 * Error-tinted card that shows the save feedback title over its message.
 */
@Composable
private fun ReservationSaveFeedbackCard(feedback: ReservationSaveFeedback) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.errorContainer
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = feedback.title,
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = feedback.message,
                color = MaterialTheme.colorScheme.onErrorContainer,
                fontSize = 14.sp
            )
        }
    }
}

@Composable
private fun DateInputDialog(
    date: LocalDate,
    onDismiss: () -> Unit,
    onConfirm: (LocalDate) -> Unit
) {
    // The text starts from the given date and is remembered without a key, so it resets only when
    // the dialog enters composition again.
    var text by remember { mutableStateOf(date.toString()) }
    var error by remember { mutableStateOf<String?>(null) }
    // Dismissing calls onDismiss and leaves the viewed date unchanged.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择日期") },
        text = {
            Column {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = { Text("日期（yyyy-MM-dd）") }
                )
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { Button(onClick = { runCatching { LocalDate.parse(text.trim()) }.onSuccess(onConfirm).onFailure { error = "请输入有效日期，例如 2026-07-27。" } }) { Text("确定") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

@Composable
private fun EmptyReservationCard(onAdd: () -> Unit) {
    // Shown when the day has no reservations; its action opens the editor in create mode.
    AppEmptyState("当天暂无预约", "点下面的按钮，登记顾客、到店时间和桌台。", action = AppEmptyAction("新增预约", onAdd))
}

/**
 * A width at or above TABLET_LAYOUT_BREAKPOINT_DP gives the desktop layout, one at or above
 * PHONE_LAYOUT_BREAKPOINT_DP the tablet layout, and anything narrower the phone layout.
 */
internal fun reservationListLayout(availableWidthDp: Float): ReservationListLayout = when {
    availableWidthDp >= TABLET_LAYOUT_BREAKPOINT_DP -> ReservationListLayout.DESKTOP
    availableWidthDp >= PHONE_LAYOUT_BREAKPOINT_DP -> ReservationListLayout.TABLET
    else -> ReservationListLayout.PHONE
}

/**
 * A non-compact form under 500dp goes straight to STACKED; compact forms step down at 350dp and
 * 280dp.
 */
internal fun reservationBasicFieldLayout(availableWidthDp: Float, compact: Boolean): ReservationBasicFieldLayout = when {
    !compact && availableWidthDp >= 500f -> ReservationBasicFieldLayout.WIDE_TWO_ROWS
    compact && availableWidthDp >= 350f -> ReservationBasicFieldLayout.PHONE_DENSE_TWO_ROWS
    compact && availableWidthDp >= 280f -> ReservationBasicFieldLayout.PHONE_MIXED
    else -> ReservationBasicFieldLayout.STACKED
}

/**
 * 90 is checked first because it is not a whole hour; 120 gives "2小时" and 45 gives "45分钟", while 0
 * and negative values also take the minutes form.
 */
internal fun formatReservationDuration(minutes: Int): String = when {
    minutes == 90 -> "1.5小时"
    minutes > 0 && minutes % 60 == 0 -> "${minutes / 60}小时"
    else -> "${minutes}分钟"
}

/**
 * Compact forms get 4 columns from 360dp, otherwise 2; wider forms use the shared rule capped at
 * 4, e.g. 600dp gives (608) / 128 = 4.75, so 4.
 */
internal fun reservationDurationColumnCount(availableWidthDp: Float, compact: Boolean): Int = when {
    compact && availableWidthDp >= 360f -> 4
    compact -> 2
    else -> reservationSelectionColumnCount(availableWidthDp, false, 4)
}

/**
 * An upper bound on table columns for each window class; the width can lower the actual count.
 */
internal fun reservationPreferredTableColumns(windowClass: AppWindowClass): Int = when (windowClass) {
    AppWindowClass.PHONE -> 2
    AppWindowClass.TABLET -> 4
    AppWindowClass.DESKTOP -> 5
}

/**
 * Ceiling division: 5 items in 2 columns give (5 + 1) / 2 = 3 rows; zero or negative counts give
 * 0.
 */
internal fun reservationRowCount(itemCount: Int, columns: Int): Int {
    if (itemCount <= 0) return 0
    return (itemCount + columns - 1) / columns
}

/**
 * Today's date from the system clock in the device's current time zone.
 */
private fun currentLocalDate(): LocalDate =
    Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

// The page header shows the day being viewed, e.g. "2026年7月27日".
private fun formatDate(date: LocalDate): String = "${date.year}年${date.monthNumber}月${date.dayOfMonth}日"

// The booked length, from arrival to expected end, e.g. "1.5小时" for 90 minutes.
private fun durationText(reservation: ReservationEntity): String =
    formatReservationDuration(((reservation.expectedEndAt - reservation.arrivalAt) / 60_000L).toInt())

// The local date, in the device's time zone, of a saved reservation's arrival.
private fun reservationDate(epochMillis: Long): LocalDate =
    Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(TimeZone.currentSystemDefault()).date

// Reads the form's date and time texts in the device's time zone; null when either does not parse.
private fun parseLocalDateTime(dateText: String, timeText: String): Instant? = runCatching {
    // The time zone is read at each call, so a device time zone change affects the next save.
    LocalDateTime(LocalDate.parse(dateText.trim()), LocalTime.parse(timeText.trim())).toInstant(TimeZone.currentSystemDefault())
}.getOrNull()

// As many buttons of at least 120dp (96dp compact) with 8dp gaps as fit, at most
// preferredWideColumns and at least one.
internal fun reservationSelectionColumnCount(availableWidthDp: Float, compact: Boolean, preferredWideColumns: Int): Int {
    val minItemWidthDp = if (compact) 96f else 120f
    // Adding 8 to both sides counts n buttons with n - 1 gaps: n × w + (n - 1) × 8 ≤ W whenever n
    // ≤ (W + 8) / (w + 8). A zero width gives 8 / 128, which truncates to 0 and is raised to 1.
    return ((availableWidthDp + 8f) / (minItemWidthDp + 8f)).toInt().coerceAtMost(preferredWideColumns).coerceAtLeast(1)
}

/**
 * Plain reads and writes of the form's state holders; a write recomposes whatever read that value.
 */
private fun readName(state: MutableState<String>) = state.value
private fun setName(state: MutableState<String>, value: String) { state.value = value }
private fun readPhone(state: MutableState<String>) = state.value
private fun setPhone(state: MutableState<String>, value: String) { state.value = value }
private fun readPartySize(state: MutableState<String>) = state.value
private fun setPartySize(state: MutableState<String>, value: String) { state.value = value }
private fun readDate(state: MutableState<String>) = state.value
private fun setDate(state: MutableState<String>, value: String) { state.value = value }
private fun readTime(state: MutableState<String>) = state.value
private fun setTime(state: MutableState<String>, value: String) { state.value = value }
private fun readDuration(state: MutableState<Int>) = state.value
private fun setDuration(state: MutableState<Int>, value: Int) { state.value = value }
private fun readTable(state: MutableState<Long?>) = state.value
private fun setTable(state: MutableState<Long?>, value: Long?) { state.value = value }
private fun readNotes(state: MutableState<String>) = state.value
private fun setNotes(state: MutableState<String>, value: String) { state.value = value }
private fun readSaveState(state: MutableState<ReservationFormSaveState>) = state.value
private fun setSaveState(state: MutableState<ReservationFormSaveState>, value: ReservationFormSaveState) { state.value = value }
