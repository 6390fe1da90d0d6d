/*
 * Saves a remark on an order through the repository, sending the table id when there is a table.
 * Failures propagate to the caller.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun updateCartItemRemark(
    repository: OrderRepository,
    type: OrderServiceType,
    entity: DiningTableEntity?,
    order: PosOrderEntity,
    value: String,
    selectedQuickOrderNumber: MutableState<String?>
) {
    repository.updateRemark(type, entity?.id, order.id, value, selectedQuickOrderNumber.value)
}
