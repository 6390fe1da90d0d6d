/*
 * Closes the current shift as a suspend function over a scope: it hands the closing float and
 * current note to the repository, then publishes the closed shift and its summary into Compose
 * states. Other failures become a message in printMsgState, and busyState is cleared on every
 * outcome.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

internal class ShiftHandoverCoroutine(
    private val shiftRepository: ShiftRepository,
    private val closingFen: Long?,
    private val noteState: MutableState<String>,
    private val closedShiftState: MutableState<ShiftEntity?>,
    private val closedSummaryState: MutableState<ShiftSummary?>,
    private val printMsgState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        try {
            val closed = shiftRepository.handover(
                closingFloatFen = closingFen,
                note = noteState.value
            )
            closedShiftState.value = closed
            // If this throws, closedShiftState already holds the closed shift.
            closedSummaryState.value = shiftRepository.getSummary(closed)
        } catch (e: Throwable) {
            // Rethrown so that cancellation propagates instead of being shown as an error.
            if (e is CancellationException) throw e
            printMsgState.value = e.message ?: "交班失败，请重试。"
        } finally {
            busyState.value = false
        }
    }
}
