/*
 * Room table row for one payment against an order, holding the method as text, the amount in fen
 * and a creation time.
 */
package com.miriria.shared

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pos_order_payments")
data class PosOrderPaymentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val orderId: Long,
    val paymentMethod: String,
    val amountFen: Long,
    val createdAt: Long,
)
