package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Validates the form, then hands the draft to onSave; failures are shown as feedback.
internal fun saveReservationClicked(
    onSave: (ReservationEntity, ReservationDraft, (ReservationSaveResult) -> Unit) -> Unit,
    entity: ReservationEntity,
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
    // A null result means the date or time text did not parse. Both are checked together, so one
    // message covers either field.
    val arrivalAt = parseLocalDateTime(readDate(dateText), readTime(timeText))
    val selectedTableId = readTable(tableId)
    // Only the first failing check is reported. A bad date or time hides a missing table until it
    // is corrected.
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
            // The form is marked as saving before onSave runs, so the state stays busy while the
            // save callback is pending.
            setSaveState(saveState, ReservationFormSaveState(saving = true))
            val arrivalAtMillis = arrivalAt.toEpochMilliseconds()
            // Party size text that is not an integer becomes 0 and is passed on rather than
            // rejected here. Departure is arrival plus the duration in milliseconds: 90 minutes
            // adds 5,400,000. The Long factor keeps the product out of Int range.
            val draft = ReservationDraft(
                customerName = readName(name),
                customerPhone = readPhone(phone),
                partySize = readPartySize(partySize).toIntOrNull() ?: 0,
                arrivalAt = arrivalAtMillis,
                expectedDepartureAt = arrivalAtMillis + readDuration(durationMinutes) * 60_000L,
                tableId = selectedTableId,
                notes = readNotes(notes)
            )
            // A successful save only hands the arrival time to onSaved and leaves saveState
            // unchanged. Every other result replaces the form state with
            // reservationFormSaveCompleted.
            onSave(entity, draft) { result ->
                if (result is ReservationSaveResult.Saved) {
                    onSaved(draft.arrivalAt)
                } else {
                    setSaveState(saveState, reservationFormSaveCompleted(result))
                }
            }
        }
    }
}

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
    // Only the PHONE window class counts as compact. Wider classes rely on the measured width
    // check inside ReservationBasicFields.
    val compact = windowClass == AppWindowClass.PHONE
    val formSaveState = readSaveState(saveState)
    // Feedback from the last failed save is shown above the fields and persists until saveState is
    // replaced.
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
    // With no enabled tables, the picker is replaced by a hint to add one, since a reservation
    // cannot be saved without a table.
    if (tables.isEmpty()) {
        Text(text = "暂无已启用桌台。请先关掉这个窗口，到「设置 → 桌台管理」里添加桌台并启用。", color = MaterialTheme.colorScheme.error)
    } else {
        ReservationTableOptions(
            tables = tables,
            tableId = readTable(tableId),
            compact = compact,
            columns = reservationPreferredTableColumns(windowClass)
        ) { setTable(tableId, it) }
    }
    // The minimum height keeps the notes box visibly multi-line even when it is empty.
    OutlinedTextField(
        value = readNotes(notes),
        onValueChange = { setNotes(notes, it) },
        label = { Text("备注") },
        modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = 80.dp),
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
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // Each field is built once as a composable lambda so both layouts reuse the same
        // definition.
        val nameField = @Composable {
            OutlinedTextField(
                value = name,
                onValueChange = onNameChange,
                label = { Text("客户姓名") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        val phoneField = @Composable {
            OutlinedTextField(
                value = phone,
                onValueChange = onPhoneChange,
                label = { Text("联系电话") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        val guestField = @Composable {
            OutlinedTextField(
                value = partySize,
                onValueChange = onPartySizeChange,
                label = { Text("用餐人数") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        val dateField = @Composable {
            OutlinedTextField(
                value = dateText,
                onValueChange = onDateChange,
                label = { Text("日期 (YYYY-MM-DD)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        val timeField = @Composable {
            OutlinedTextField(
                value = timeText,
                onValueChange = onTimeChange,
                label = { Text("到店时间 (HH:mm)") },
                placeholder = { Text("18:00") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // The fields stack in one column on phones or when the available width is under 600dp.
        // Otherwise they sit in two rows, and the guest count moves after date and time.
        if (compact || maxWidth < 600.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
                nameField()
                phoneField()
                guestField()
                dateField()
                timeField()
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
                    Box(Modifier.weight(1f)) { nameField() }
                    Box(Modifier.weight(1f)) { phoneField() }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
                    Box(Modifier.weight(1f)) { dateField() }
                    Box(Modifier.weight(1f)) { timeField() }
                    Box(Modifier.weight(1f)) { guestField() }
                }
            }
        }
    }
}
