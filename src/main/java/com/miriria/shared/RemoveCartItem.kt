/*
 * Removes one item from an order through the repository. A failure is caught and shown in the
 * notice, so it never reaches the caller.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun removeCartItem(
    repository: OrderRepository,
    type: OrderServiceType,
    table: DiningTableEntity?,
    order: PosOrderEntity,
    item: PosOrderItemEntity,
    selectedQuickOrderNumber: MutableState<String?>,
    undoRemove: MutableState<RemovedOrderItemUndo?>,
    notice: MutableState<String>
) {
    try {
        repository.removeItem(type, table?.id, order.id, item.id, selectedQuickOrderNumber.value)
    } catch (throwable: Throwable) {
        // The undo offer is dropped on failure, so the cashier cannot undo a removal that did not
        // happen.
        undoRemove.value = null
        notice.value = throwable.message ?: "删除商品失败。"
    }
}
