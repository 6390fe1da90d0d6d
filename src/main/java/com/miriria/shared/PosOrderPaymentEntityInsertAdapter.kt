package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class PosOrderPaymentEntityInsertAdapter : EntityInsertAdapter<PosOrderPaymentEntity>() {
    /**
     * nullif turns an id of 0 into NULL so SQLite assigns a new rowid. OR ABORT makes a
     * conflicting row throw.
     */
    override fun createQuery(): String = "INSERT OR ABORT INTO `pos_order_payments` (`id`,`order_id`,`payment_method`,`amount_fen`,`created_at`) VALUES (nullif(?, 0),?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: PosOrderPaymentEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.orderId)
        statement.bindText(3, entity.paymentMethod)
        statement.bindLong(4, entity.amountFen)
        statement.bindLong(5, entity.createdAt)
    }
}
