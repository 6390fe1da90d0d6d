package com.miriria.shared

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

private fun selectedDate(state: MutableState<LocalDate>) = state.value
private fun selectedReservation(state: MutableState<ReservationEntity?>) = state.value
private fun isPanelOpen(state: MutableState<Boolean>) = state.value
private fun setPanelOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }
private fun isFormOpen(state: MutableState<Boolean>) = state.value
private fun setFormOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }
private fun editingReservation(state: MutableState<ReservationEntity?>) = state.value
private fun searchText(state: MutableState<String>) = state.value
private fun arrivalBusyId(state: MutableState<Long?>) = state.value

// Marks the reservation as busy, then runs the arrival job in the background.
private fun onArriveClicked(
    scope: CoroutineScope,
    busy: MutableState<Long?>,
    repository: ReservationRepository,
    onPickWalkIn: (ReservationEntity) -> Unit,
    panel: MutableState<Boolean>,
    reservation: ReservationEntity
) {
    setArrivalBusyId(busy, reservation.id)
    scope.launch { reservationPickJob(repository, reservation, onPickWalkIn, panel, busy) }
}

private suspend fun reservationPickJob(
    repository: ReservationRepository,
    entity: ReservationEntity,
    onPickWalkIn: (ReservationEntity) -> Unit,
    panel: MutableState<Boolean>,
    busy: MutableState<Long?>
) {
    try {
        // Re-reads the row before deciding, so the walk-in check uses the latest status rather
        // than the copy shown in the list.
        val freshRow = repository.latestOrPassed(entity)
        // When the check fails, nothing is opened and the panel stays open; only the busy marker
        // is cleared.
        if (canOpenArrivalWalkIn(freshRow)) {
            onPickWalkIn(freshRow)
            setPanelOpen(panel, false)
        }
    } finally {
        // Clearing in finally releases the busy marker even when the lookup throws, so the arrive
        // control never stays locked on this reservation.
        Unit.apply { setArrivalBusyId(busy, null) }
    }
}

private fun submitDraft(
    scope: CoroutineScope,
    repository: ReservationRepository,
    editing: ReservationEntity?,
    draft: ReservationDraft,
    complete: (ReservationEntity) -> Unit
) {
    scope.launch { draftSubmitJob(editing, repository, draft, complete) }
}

private suspend fun draftSubmitJob(
    editing: ReservationEntity?,
    repository: ReservationRepository,
    draft: ReservationDraft,
    complete: (ReservationEntity) -> Unit
) {
    // Only the edit path calls complete, with the updated row.
    if (editing != null) {
        val updated = repository.update(editing.id.toInt(), draft)
        complete(updated)
        return
    }
    repository.create(draft)
}

private fun confirmCancel(
    scope: CoroutineScope,
    repository: ReservationRepository,
    entity: ReservationEntity,
    form: MutableState<Boolean>,
    panel: MutableState<Boolean>
) {
    scope.launch { cancelJob(repository, entity, form, panel) }
}

private suspend fun cancelJob(
    repository: ReservationRepository,
    entity: ReservationEntity,
    form: MutableState<Boolean>,
    panel: MutableState<Boolean>
) {
    val ok = repository.cancelReservation(entity.id)
    // Form and panel close only when cancellation reports success; on false both stay open.
    if (ok) Unit.also { form.value = false }.also { panel.value = false }
}

@Composable
private fun ReservationList(
    list: List<ReservationEntity>,
    compact: Boolean,
    arrivalBusyId: Long?,
    onEdit: (ReservationEntity) -> Unit,
    onCancel: (ReservationEntity) -> Unit,
    onArrive: (ReservationEntity) -> Unit
) {
    // Passes the BoxWithConstraints scope so the content can read the available width.
    BoxWithConstraints(Modifier.fillMaxWidth()) { reservationListContent(list, arrivalBusyId, onEdit, onCancel, onArrive, this) }
}
