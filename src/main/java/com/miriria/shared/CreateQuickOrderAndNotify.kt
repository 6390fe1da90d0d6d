/*
 * Creates a quick order through the repository and mirrors the result into Compose state for the
 * caller's UI.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun createQuickOrderAndNotify(
    repository: OrderRepository,
    serviceType: MutableState<OrderServiceType>,
    quickOrderNumber: MutableState<String?>,
    notice: MutableState<String>,
) {
    // Exceptions are caught and not rethrown; a failure only sets the notice, using the exception
    // message or a fixed fallback.
    runCatching { repository.createQuickOrder() }
        .onSuccess {
            serviceType.value = OrderServiceType.QUICK
            quickOrderNumber.value = it.quickOrderNumber
            notice.value = "\u5df2\u65b0\u5efa${it.quickOrderNumber}\uff0c\u53ef\u76f4\u63a5\u70b9\u83dc\u7ed3\u8d26\u3002"
        }
        .onFailure { notice.value = it.message ?: "\u65b0\u5efa\u5feb\u901f\u5355\u5931\u8d25\u3002" }
}
