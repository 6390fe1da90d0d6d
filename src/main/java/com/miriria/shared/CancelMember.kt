/*
 * Clears the member on the current order by calling selectMember with null in its member slot, and
 * shows any failure in the notice instead of throwing it.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun cancelMember(
    repository: OrderRepository,
    type: OrderServiceType,
    entity: DiningTableEntity?,
    selectedQuickOrderNumber: MutableState<String?>,
    notice: MutableState<String>
) {
    try {
        // With no table entity, no table id is sent.
        repository.selectMember(type, entity?.id, null, 1000, selectedQuickOrderNumber.value)
    } catch (throwable: Throwable) {
        notice.value = throwable.message ?: "取消会员失败。"
    }
}
