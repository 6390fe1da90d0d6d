package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class PosOrderEntityInsertAdapter : EntityInsertAdapter<PosOrderEntity>() {
    /**
     * nullif turns an id of 0 into NULL so SQLite assigns a new rowid. OR IGNORE skips a row that
     * clashes on active_key or quick_order_number and returns -1, so a taken quick-order number
     * can be retried with the next one.
     */
    override fun createQuery(): String = "INSERT OR IGNORE INTO `pos_orders` (`id`,`service_type`,`table_id`,`table_name_snapshot`,`active_key`,`status`,`payment_method`,`remark`,`subtotal_fen`,`discount_fen`,`checkout_adjustment_fen`,`checkout_adjustment_reason`,`checkout_adjustment_note`,`final_amount_fen`,`coupon_discount_fen`,`point_redeem_fen`,`member_id`,`member_name_snapshot`,`member_phone_snapshot`,`member_discount_per_mille`,`created_at`,`updated_at`,`paid_at`,`quick_order_number`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: PosOrderEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.serviceType)
        // Optional columns bind SQL NULL when absent. Bind indexes follow the column order above.
        val tableId = entity.tableId
        if (tableId == null) statement.bindNull(3) else statement.bindLong(3, tableId)
        val tableNameSnapshot = entity.tableNameSnapshot
        if (tableNameSnapshot == null) statement.bindNull(4) else statement.bindText(4, tableNameSnapshot)
        val activeKey = entity.activeKey
        if (activeKey == null) statement.bindNull(5) else statement.bindText(5, activeKey)
        statement.bindText(6, entity.status)
        val paymentMethod = entity.paymentMethod
        if (paymentMethod == null) statement.bindNull(7) else statement.bindText(7, paymentMethod)
        statement.bindText(8, entity.remark)
        statement.bindLong(9, entity.subtotalFen)
        statement.bindLong(10, entity.discountFen)
        statement.bindLong(11, entity.checkoutAdjustmentFen)
        statement.bindText(12, entity.checkoutAdjustmentReason)
        statement.bindText(13, entity.checkoutAdjustmentNote)
        statement.bindLong(14, entity.finalAmountFen)
        statement.bindLong(15, entity.couponDiscountFen)
        statement.bindLong(16, entity.pointRedeemFen)
        val memberId = entity.memberId
        if (memberId == null) statement.bindNull(17) else statement.bindLong(17, memberId)
        val memberNameSnapshot = entity.memberNameSnapshot
        if (memberNameSnapshot == null) statement.bindNull(18) else statement.bindText(18, memberNameSnapshot)
        val memberPhoneSnapshot = entity.memberPhoneSnapshot
        if (memberPhoneSnapshot == null) statement.bindNull(19) else statement.bindText(19, memberPhoneSnapshot)
        statement.bindLong(20, entity.memberDiscountPerMille.toLong())
        statement.bindLong(21, entity.createdAt)
        statement.bindLong(22, entity.updatedAt)
        val paidAt = entity.paidAt
        if (paidAt == null) statement.bindNull(23) else statement.bindLong(23, paidAt)
        val quickOrderNumber = entity.quickOrderNumber
        if (quickOrderNumber == null) statement.bindNull(24) else statement.bindText(24, quickOrderNumber)
    }
}
