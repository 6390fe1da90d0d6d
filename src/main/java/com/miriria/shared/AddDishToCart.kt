package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun addDishToCart(
    serviceType: OrderServiceType,
    selectedQuickOrderNumber: MutableState<String?>,
    repository: OrderRepository,
    notice: MutableState<String>,
    selectedTableEntity: DiningTableEntity?,
    dish: CashierDish,
    // The cashier screen's own quick-order-number provider
    ensureQuickOrderNumber: suspend (OrderServiceType, MutableState<String?>, OrderRepository, MutableState<String>) -> String?
) {
    val quickOrderNumber = ensureQuickOrderNumber(serviceType, selectedQuickOrderNumber, repository, notice)
    // A quick order cannot be added without a number; other service types continue even when none
    // was returned.
    if (serviceType == OrderServiceType.QUICK && quickOrderNumber == null) return
    try {
        // Falls back to the current selection when the provider returned null.
        repository.addDish(serviceType, selectedTableEntity, dish.id, quickOrderNumber ?: selectedQuickOrderNumber.value)
    } catch (throwable: Throwable) {
        notice.value = throwable.message ?: "加入商品失败。"
        return
    }
    // The notice changes here only after a successful add.
    notice.value = cashierNoticeAfterItemAdded(notice.value)
}

/**
 * The notice shown once a dish is in the cart: an earlier notice (a failure, a finished checkout)
 * speaks of a previous step, so it is cleared.
 */
fun cashierNoticeAfterItemAdded(@Suppress("UNUSED_PARAMETER") current: String): String = ""
