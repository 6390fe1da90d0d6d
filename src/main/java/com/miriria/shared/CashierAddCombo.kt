package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun addComboToCashier(
    type: OrderServiceType,
    selectedQuickOrderNumber: MutableState<String?>,
    repository: OrderRepository,
    notice: MutableState<String>,
    showComboSheet: MutableState<Boolean>,
    entity: DiningTableEntity?,
    combo: ComboDefEntity
) {
    val quickOrderNumber = ensureQuickOrderNumber(type, selectedQuickOrderNumber, repository, notice)
    // Quick orders cannot take a combo without an order number.
    if (type == OrderServiceType.QUICK && quickOrderNumber == null) {
        showComboSheet.value = false
        return
    }
    runCatching {
        // For non-quick orders without an obtained number, the currently selected number is passed
        // instead.
        repository.addCombo(type, entity, combo.id, quickOrderNumber ?: selectedQuickOrderNumber.value)
    }.onSuccess {
        notice.value = "已加入组合「${combo.name}」"
    }.onFailure {
        notice.value = it.message ?: "加入组合失败。"
    }
    // The sheet closes after both success and failure, with the outcome reported through notice.
    showComboSheet.value = false
}

/**
 * The number of the quick order to add to: the selected one, or a new quick order when none is
 * selected. Null outside quick mode, or when creating fails (the failure goes to notice).
 */
suspend fun ensureQuickOrderNumber(
    serviceType: OrderServiceType,
    selectedQuickOrderNumber: MutableState<String?>,
    repository: OrderRepository,
    notice: MutableState<String>,
): String? {
    if (serviceType != OrderServiceType.QUICK) return null
    selectedQuickOrderNumber.value?.let { return it }
    return runCatching { repository.createQuickOrder() }
        .onFailure { notice.value = it.message ?: "新建快速单失败。" }
        .getOrNull()?.quickOrderNumber
        ?.also { selectedQuickOrderNumber.value = it }
}
