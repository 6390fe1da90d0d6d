/*
 * Reopens a parked order in the repository, then points the cashier state at its table or its
 * quick order number. Repository failures are not caught here.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun resumeParkedOrder(
    repository: OrderRepository,
    parked: PosOrderEntity,
    cashierServiceType: MutableState<OrderServiceType>,
    selectedTableId: MutableState<Long?>,
    selectedQuickOrderNumber: MutableState<String?>
) {
    repository.resumeOrder(parked.id)
    // State changes only after resumeOrder returns. Any value other than exactly "DINE_IN" takes
    // the quick-order branch.
    if (parked.serviceType == "DINE_IN") {
        cashierServiceType.value = OrderServiceType.DINE_IN
        selectedTableId.value = parked.tableId
    } else {
        cashierServiceType.value = OrderServiceType.QUICK
        selectedQuickOrderNumber.value = parked.quickOrderNumber
    }
}
