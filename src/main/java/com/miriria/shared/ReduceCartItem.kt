/*
 * Reduces one order item through the repository. The table id is passed only when a table is
 * selected, along with the current quick-order number.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

internal suspend fun reduceCartItem(orderRepository: OrderRepository, serviceType: OrderServiceType, selectedTableEntity: DiningTableEntity?, order: PosOrderEntity, item: PosOrderItemEntity, selectedQuickOrderNumberState: MutableState<String?>) {
    orderRepository.reduceItem(serviceType, selectedTableEntity?.id, order.id, item.id, selectedQuickOrderNumberState.value)
}
