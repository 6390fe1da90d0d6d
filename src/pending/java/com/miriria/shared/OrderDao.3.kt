package com.miriria.shared

import androidx.room.Dao
import androidx.room.Transaction

@Dao
interface OrderDao {
    /**
     * 将明细数量减一，仅剩一份时删除该明细；找不到明细时不做任何操作。
     * 随后若订单已无明细则删除订单，否则刷新订单时间。
     */
    @Transaction
    suspend fun reduceItem(
        activeKey: String,
        orderId: Long,
        itemId: Long,
        now: Long,
    ) {
        val order = getOpenOrder(activeKey) ?: throw IllegalArgumentException("当前订单不存在或已结账。")
        // The active key may now point at a different open order; rejecting a mismatched id keeps
        // a stale screen from editing it.
        require(order.id == orderId) { "订单已切换，请重新操作。" }
        val items = getOrderItems(orderId)
        val existing = items.firstOrNull { it.id == itemId }
        if (existing == null) return
        val changed = if (existing.quantity <= 1) {
            deleteOrderItem(itemId, orderId)
        } else {
            decrementItem(itemId, now)
        }
        // Throwing here aborts the Room transaction, so a delete or decrement that changed no row
        // leaves nothing half-applied.
        check(changed == 1) { if (existing.quantity <= 1) "退菜失败。" else "减少商品失败。" }
        // Counting after the change means removing the last item deletes the whole order.
        if (countOrderItems(orderId) == 0) {
            deleteEmptyOpenOrder(orderId, activeKey)
        } else {
            touchOpenOrder(orderId, now)
        }
    }

    @Transaction
    suspend fun removeItem(
        activeKey: String,
        orderId: Long,
        itemId: Long,
        now: Long,
    ) {
        val order = getOpenOrder(activeKey) ?: throw IllegalArgumentException("当前订单不存在或已结账。")
        require(order.id == orderId) { "订单已切换，请重新操作。" }
        deleteOrderItem(itemId, orderId)
        if (countOrderItems(orderId) == 0) {
            deleteEmptyOpenOrder(orderId, activeKey)
        } else {
            touchOpenOrder(orderId, now)
        }
    }
}
