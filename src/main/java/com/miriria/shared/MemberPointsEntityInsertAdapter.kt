package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class MemberPointsEntityInsertAdapter : EntityInsertAdapter<MemberPointsEntity>() {
    /**
     * nullif turns an id of 0 into NULL so SQLite assigns a new rowid. OR ABORT makes a second
     * points row for the same member throw.
     */
    override fun createQuery(): String = "INSERT OR ABORT INTO `member_points` (`id`,`member_id`,`points`,`total_earned`,`total_redeemed`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: MemberPointsEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.memberId)
        statement.bindLong(3, entity.points)
        statement.bindLong(4, entity.totalEarned)
        statement.bindLong(5, entity.totalRedeemed)
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
    }
}
