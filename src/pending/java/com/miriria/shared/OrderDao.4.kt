package com.miriria.shared

import androidx.room.Dao
import androidx.room.Transaction

@Dao
interface OrderDao {
    // Puts a removed item back into the open order. If no open order exists, a new one is
    // created and its remark and member are restored from the context.
    @Transaction
    suspend fun restoreRemovedItem(
        activeKey: String,
        type: OrderServiceType,
        tableId: Long?,
        tableName: String?,
        orderRemark: String?,
        item: PosOrderItemEntity,
        now: Long,
        context: OrderRestoreContext,
    ): PosOrderEntity {
        val openOrder = getOpenOrder(activeKey)
        val createdNewOrder = openOrder == null
        val order = if (openOrder != null) {
            openOrder
        } else {
            insertOpenOrder(
                PosOrderEntity(
                    activeKey = activeKey,
                    type = type.name,
                    tableId = tableId,
                    tableName = tableName,
                    remark = orderRemark,
                    createdAt = now,
                    updatedAt = now,
                ),
            )
            // Re-read after insert so the order carries its generated id; a missing row throws and
            // rolls back the transaction.
            requireNotNull(getOpenOrder(activeKey)) { "恢复订单失败，请重新点菜。" }
        }
        // Items without a dish always become a new row; dish items add their quantity to that
        // dish's existing row.
        val restored = if (item.dishId == null) {
            // id = 0L lets Room generate a fresh id instead of reusing the removed row's id.
            insertOrderItem(
                item.copy(
                    id = 0L,
                    orderId = order.id,
                    createdAt = now,
                ),
            ).let { 1 }
        } else {
            val existing = getOrderItemForDish(order.id, item.dishId)
            if (existing == null) {
                insertOrderItem(
                    item.copy(
                        id = 0L,
                        orderId = order.id,
                        createdAt = now,
                    ),
                ).let { 1 }
            } else {
                addItemQuantity(existing.id, item.quantity, now)
            }
        }
        // Any count other than 1 throws, rolling back everything, including a newly created order.
        check(restored == 1) { "恢复商品数量失败。" }
        if (createdNewOrder) {
            if (context.remark.isNotBlank()) check(updateRemark(order.id, context.remark, now) == 1) { "恢复订单备注失败。" }
            context.member?.let { member ->
                check(
                    updateOrderMember(
                        orderId = order.id,
                        activeKey = activeKey,
                        memberId = member.id,
                        memberName = member.name,
                        memberPhone = member.phone,
                        discountPerMille = context.memberDiscountPerMille,
                        now = now,
                    ) == 1,
                ) { "恢复订单会员失败。" }
            }
        }
        // The returned entity is the copy read before these updates.
        check(touchOpenOrder(order.id, now) == 1) { "更新订单失败。" }
        return order
    }

}
