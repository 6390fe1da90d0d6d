/*
 * Room table row for one line of a POS order: it stores the dish and category names as text, a
 * nullable dish id, a unit price and a quantity.
 */
package com.miriria.shared

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pos_order_items")
data class PosOrderItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val orderId: Long,
    val dishId: Long?,
    val dishNameSnapshot: String,
    val categoryNameSnapshot: String,
    val unitPriceFen: Long,
    val quantity: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
