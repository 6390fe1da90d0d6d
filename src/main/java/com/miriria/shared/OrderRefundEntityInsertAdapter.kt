package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class OrderRefundEntityInsertAdapter : EntityInsertAdapter<OrderRefundEntity>() {
    /**
     * nullif turns an id of 0 into NULL so SQLite assigns a new rowid. OR IGNORE skips a refund
     * that repeats an (order_id, sequence_no) pair and returns -1 instead of throwing.
     */
    override fun createQuery(): String = "INSERT OR IGNORE INTO `order_refunds` (`id`,`order_id`,`order_number_snapshot`,`member_id_snapshot`,`member_name_snapshot`,`member_phone_snapshot`,`refund_amount_fen`,`payment_method`,`refund_type`,`refund_items_json`,`sequence_no`,`reason_code`,`reason_name_snapshot`,`note`,`refunded_at`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: OrderRefundEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.orderId)
        statement.bindText(3, entity.orderNumberSnapshot)
        // The member snapshots and the item JSON are optional. Null binds SQL NULL.
        val memberIdSnapshot = entity.memberIdSnapshot
        if (memberIdSnapshot == null) statement.bindNull(4) else statement.bindLong(4, memberIdSnapshot)
        val memberNameSnapshot = entity.memberNameSnapshot
        if (memberNameSnapshot == null) statement.bindNull(5) else statement.bindText(5, memberNameSnapshot)
        val memberPhoneSnapshot = entity.memberPhoneSnapshot
        if (memberPhoneSnapshot == null) statement.bindNull(6) else statement.bindText(6, memberPhoneSnapshot)
        statement.bindLong(7, entity.refundAmountFen)
        statement.bindText(8, entity.paymentMethod)
        statement.bindText(9, entity.refundType)
        val refundItemsJson = entity.refundItemsJson
        if (refundItemsJson == null) statement.bindNull(10) else statement.bindText(10, refundItemsJson)
        statement.bindLong(11, entity.sequenceNo.toLong())
        statement.bindText(12, entity.reasonCode)
        statement.bindText(13, entity.reasonNameSnapshot)
        statement.bindText(14, entity.note)
        statement.bindLong(15, entity.refundedAt)
        statement.bindLong(16, entity.createdAt)
    }
}
