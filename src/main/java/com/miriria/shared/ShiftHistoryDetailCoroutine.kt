/*
 * Loads the summary for one shift and publishes it paired with the entity; if getSummary throws,
 * the exception propagates and detailState is left unchanged.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ShiftHistoryDetailCoroutine(
    private val entity: ShiftEntity,
    private val shiftRepository: ShiftRepository,
    private val detailState: MutableState<Pair<ShiftEntity, ShiftSummary>?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        val summary = shiftRepository.getSummary(entity)
        detailState.value = entity to summary
    }
}
