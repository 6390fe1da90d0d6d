/*
 * Parks the current order through the repository. A null order is ignored.
 */
package com.miriria.shared

internal suspend fun parkCurrentOrder(currentOrder: PosOrderEntity?, orderRepository: OrderRepository) {
    currentOrder?.let { orderRepository.parkOrder(it.id) }
}
