package com.miriria.shared

interface OrderDao {
    // Checks that the dish can be sold, finds or opens the open order, then adds the dish
    // as a new line or increments the existing line, and touches the order.
    suspend fun addDish(activeKey: String, serviceType: OrderServiceType, tableId: Long?, tableName: String, dish: DishEntity, remark: String, now: Long): PosOrderEntity {
        // Both checks run before any write, so a rejected dish never opens an order.
        if (!dish.onSale) {
            throw IllegalArgumentException("该商品已下架，不能继续加入订单。")
        }
        if (dish.soldOut) {
            throw IllegalArgumentException("这道菜已经卖完了，加不进这一单。")
        }

        var order = getOpenOrder(activeKey)
        if (order == null) {
            val newOrder = PosOrderEntity(
                serviceType = serviceType.name,
                tableId = tableId,
                tableNameSnapshot = tableName,
                activeKey = activeKey,
                createdAt = now,
                updatedAt = now
            )
            insertOpenOrder(newOrder)
            // Re-read by activeKey because newOrder is built without an id, and item rows need the
            // stored one.
            order = getOpenOrder(activeKey) ?: throw IllegalArgumentException("创建未结订单失败，请重试。")
        }

        // A dish already on the order is only incremented, so a new remark is dropped and the
        // first price snapshot stays.
        val existing = getOrderItemForDish(order.id, dish.id)
        if (existing == null) {
            insertOrderItem(
                PosOrderItemEntity(
                    orderId = order.id,
                    dishId = dish.id,
                    dishNameSnapshot = dish.name,
                    dishPriceSnapshot = dish.priceCents,
                    remark = remark,
                    quantity = 1,
                    createdAt = now,
                    updatedAt = now
                )
            )
        } else if (incrementItem(existing.id, now) != 1) {
            throw IllegalStateException("更新商品数量失败。")
        }

        if (touchOpenOrder(order.id, now) != 1) {
            throw IllegalStateException("更新订单失败。")
        }

        // Read before the touch, so updatedAt may predate now.
        return order
    }

}
