package com.miriria.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

// Selectable reservation lengths, in minutes.
private val reservationDurations = listOf(60, 90, 120, 180)

@Composable
private fun ReservationEditorDialog(
    reservation: ReservationEntity?,
    defaultDate: LocalDate,
    tables: List<DiningTableEntity>,
    onDismiss: () -> Unit,
    onSaved: (Long) -> Unit,
    onSave: (ReservationEntity?, ReservationDraft, (ReservationSaveResult) -> Unit) -> Unit,
) {
    val timeZone = TimeZone.currentSystemDefault()
    // Arrival is shown in the device's current time zone.
    val existingArrival = reservation?.let { Instant.fromEpochMilliseconds(it.arrivalAt).toLocalDateTime(timeZone) }
    var customerName by remember(reservation) { mutableStateOf(reservation?.customerName.orEmpty()) }
    var phone by remember(reservation) { mutableStateOf(reservation?.phone.orEmpty()) }
    var partySize by remember(reservation) { mutableStateOf(reservation?.partySize?.toString().orEmpty().ifBlank { "2" }) }
    // A changed default date resets this field.
    var date by remember(reservation, defaultDate) { mutableStateOf((existingArrival?.date ?: defaultDate).toString()) }
    // take(5) keeps only hours and minutes, so "18:30:15" becomes "18:30".
    var time by remember(reservation) { mutableStateOf(existingArrival?.time?.toString()?.take(5).orEmpty().ifBlank { "18:00" }) }
    // An existing duration that is not one of the offered choices falls back to two hours.
    var durationMinutes by remember(reservation) {
        // Stored times are epoch milliseconds, so 5_400_000 ms between arrival and end gives 90
        // minutes.
        mutableStateOf(
            reservation?.let { ((it.expectedEndAt - it.arrivalAt) / 60_000L).toInt() }
                ?.takeIf { it in reservationDurations }
                ?: 120
        )
    }
    // Keyed on tables so a stored table missing from the current list falls back to the first
    // table, or null when there are none.
    var tableId by remember(reservation, tables) {
        mutableStateOf(reservation?.tableId?.takeIf { id -> tables.any { it.id == id } } ?: tables.firstOrNull()?.id)
    }
    var remark by remember(reservation) { mutableStateOf(reservation?.remark.orEmpty()) }
    var saveState by remember { mutableStateOf(ReservationFormSaveState()) }
    val saving = saveState.isSaving

    ResponsiveFormDialog(
        title = if (reservation == null) "\u65b0\u589e\u9884\u7ea6" else "\u4fee\u6539\u9884\u7ea6",
        submitLabel = if (saving) "\u6b63\u5728\u4fdd\u5b58" else "\u4fdd\u5b58",
        submitEnabled = !saving,
        onDismiss = { if (!saving) onDismiss() },
        onSubmit = {
            saveState = ReservationFormSaveState(isSaving = true)
            onSave(
                reservation,
                ReservationDraft(customerName, phone, partySize, date, time, tableId, remark, durationMinutes),
            ) { result ->
                if (result.success && result.reservationId != null) {
                    // The save state is left as saving on success, so the submit button stays
                    // disabled until the caller closes the dialog.
                    onSaved(result.reservationId)
                } else {
                    // A failed save re-enables submit and shows the returned message.
                    saveState = ReservationFormSaveState(isSaving = false, message = result.message)
                }
            }
        },
    ) {
        ReservationEditorFields(
            customerName = customerName,
            onCustomerChange = { customerName = it },
            phone = phone,
            onPhoneChange = { phone = it },
            partySize = partySize,
            onPartySizeChange = { partySize = it },
            date = date,
            onDateChange = { date = it },
            time = time,
            onTimeChange = { time = it },
            durationMinutes = durationMinutes,
            onDurationChange = { durationMinutes = it },
            tables = tables,
            tableId = tableId,
            onTableChange = { tableId = it },
            remark = remark,
            onRemarkChange = { remark = it },
            saveState = saveState,
        )
    }
}
