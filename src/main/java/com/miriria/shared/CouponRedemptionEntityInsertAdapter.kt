package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class CouponRedemptionEntityInsertAdapter : EntityInsertAdapter<CouponRedemptionEntity>() {
    /**
     * nullif turns an id of 0 into NULL so SQLite assigns a new rowid. OR IGNORE skips a row that
     * repeats a business_key and returns -1, so one redemption per key is recorded.
     */
    override fun createQuery(): String = "INSERT OR IGNORE INTO `coupon_redemptions` (`id`,`coupon_id`,`order_id`,`member_id`,`discount_fen`,`redeemed_at`,`business_key`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: CouponRedemptionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.couponId)
        statement.bindLong(3, entity.orderId)
        statement.bindLong(4, entity.memberId)
        statement.bindLong(5, entity.discountFen)
        statement.bindLong(6, entity.redeemedAt)
        statement.bindText(7, entity.businessKey)
    }
}
