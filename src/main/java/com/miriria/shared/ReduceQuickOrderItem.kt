/*
 * Reduces one order item through the repository and reports any failure through the notice state.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun reduceQuickOrderItem(
    repository: OrderRepository,
    serviceType: OrderServiceType,
    selectedTable: DiningTableEntity?,
    order: PosOrderEntity,
    item: PosOrderItemEntity,
    quickOrderNumber: MutableState<String?>,
    notice: MutableState<String>,
) {
    runCatching {
        // With no selected table the table id is null; the quick order number is read from state
        // at call time.
        repository.reduceItem(
            serviceType,
            selectedTable?.id,
            order.id,
            item.id,
            quickOrderNumber.value,
        )
    }.onFailure {
        notice.value = it.message ?: "\u51cf\u5c11\u5546\u54c1\u5931\u8d25\u3002"
    }
}
