/*
 * Undoes an order item removal through the repository and writes the outcome into a notice state.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

/** Restores a removed order item and reports the outcome as a notice. */
internal class UndoRemovedItemLambda(
    private val orderRepository: OrderRepository,
    private val pendingUndo: RemovedOrderItemUndo,
    private val notice: MutableState<String>,
) {
    suspend operator fun invoke() {
        // Failures are caught, so the notice gets the error message or a fallback.
        runCatching { orderRepository.undoRemoveItem(pendingUndo) }
            .onSuccess {
                notice.value = "已找回「${pendingUndo.item.dishNameSnapshot}」×${pendingUndo.item.quantity}。"
            }.onFailure { error ->
                notice.value = error.message ?: "找回失败，请重新点菜。"
            }
    }
}
