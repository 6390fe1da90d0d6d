/*
 * Writes a CouponEntity as one row of the coupons table by binding its fifteen fields to
 * positional parameters in the same order as the column list.
 */
package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class CouponEntityInsertAdapter : EntityInsertAdapter<CouponEntity>() {
    /**
     * nullif turns an id of 0 into NULL so SQLite assigns a new rowid. OR ABORT makes a
     * conflicting row throw.
     */
    override fun createQuery(): String = "INSERT OR ABORT INTO `coupons` (`id`,`name`,`coupon_type`,`threshold_fen`,`value_fen`,`discount_per_mille`,`scope`,`member_ids`,`valid_from`,`valid_to`,`status`,`total_count`,`used_count`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Each index matches its position in createQuery's column list; discountPerMille, totalCount
     * and usedCount are Int fields widened to Long for bindLong, and the other text fields go
     * through bindText unchanged.
     */
    override fun bind(statement: SQLiteStatement, entity: CouponEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.couponType)
        statement.bindLong(4, entity.thresholdFen)
        statement.bindLong(5, entity.valueFen)
        statement.bindLong(6, entity.discountPerMille.toLong())
        statement.bindText(7, entity.scope)
        statement.bindText(8, entity.memberIds)
        statement.bindLong(9, entity.validFrom)
        statement.bindLong(10, entity.validTo)
        statement.bindText(11, entity.status)
        statement.bindLong(12, entity.totalCount.toLong())
        statement.bindLong(13, entity.usedCount.toLong())
        statement.bindLong(14, entity.createdAt)
        statement.bindLong(15, entity.updatedAt)
    }
}
