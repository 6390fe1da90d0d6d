package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class MemberPointTransactionEntityInsertAdapter : EntityInsertAdapter<MemberPointTransactionEntity>() {
    /**
     * nullif turns an id of 0 into NULL so SQLite assigns a new rowid. OR ABORT makes a row that
     * repeats a business_key throw.
     */
    override fun createQuery(): String = "INSERT OR ABORT INTO `member_point_transactions` (`id`,`member_id`,`business_type`,`points_delta`,`balance_before`,`balance_after`,`related_order_id`,`coupon_id`,`note`,`business_key`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: MemberPointTransactionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.memberId)
        statement.bindText(3, entity.businessType)
        statement.bindLong(4, entity.pointsDelta)
        statement.bindLong(5, entity.balanceBefore)
        statement.bindLong(6, entity.balanceAfter)
        // The related order and coupon are optional. Null binds SQL NULL.
        val relatedOrderId = entity.relatedOrderId
        if (relatedOrderId == null) statement.bindNull(7) else statement.bindLong(7, relatedOrderId)
        val couponId = entity.couponId
        if (couponId == null) statement.bindNull(8) else statement.bindLong(8, couponId)
        statement.bindText(9, entity.note)
        statement.bindText(10, entity.businessKey)
        statement.bindLong(11, entity.createdAt)
    }
}
