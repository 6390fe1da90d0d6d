package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class PosOrderItemEntityInsertAdapter : EntityInsertAdapter<PosOrderItemEntity>() {
    /**
     * nullif turns an id of 0 into NULL so SQLite assigns a new rowid. OR ABORT makes a
     * conflicting row throw.
     */
    override fun createQuery(): String = "INSERT OR ABORT INTO `pos_order_items` (`id`,`order_id`,`dish_id`,`dish_name_snapshot`,`category_name_snapshot`,`unit_price_fen`,`quantity`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: PosOrderItemEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.orderId)
        // An item without a dish binds SQL NULL.
        val dishId = entity.dishId
        if (dishId == null) statement.bindNull(3) else statement.bindLong(3, dishId)
        statement.bindText(4, entity.dishNameSnapshot)
        statement.bindText(5, entity.categoryNameSnapshot)
        statement.bindLong(6, entity.unitPriceFen)
        statement.bindLong(7, entity.quantity.toLong())
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
    }
}
