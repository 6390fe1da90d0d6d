package com.miriria.shared

/** 误删菜品：恢复到同一订单（表格点餐或闪电开单）。 */
data class RemovedOrderItemUndo(
    val serviceType: OrderServiceType,
    val tableId: Long?,
    val tableNameSnapshot: String?,
    val quickOrderNumber: String?,
    val orderId: Long,
    val orderRemark: String,
    val memberId: Long?,
    val memberDiscountPerMille: Int,
    val item: PosOrderItemEntity,
)
