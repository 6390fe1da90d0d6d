/*
 * Binds one MemberTopUpEntity into a Room insert on member_top_ups, writing each property to a
 * fixed column position. The bind indexes must stay in step with the column order in createQuery.
 */
package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class MemberTopUpInsertAdapter : EntityInsertAdapter<MemberTopUpEntity>() {
    /**
     * nullif turns an id of 0 into NULL, so SQLite assigns a new rowid. OR IGNORE skips a
     * conflicting row without raising an error.
     */
    override fun createQuery(): String = "INSERT OR IGNORE INTO `member_top_ups` (`id`,`member_id`,`amount_fen`,`payment_method`,`note`,`business_key`,`is_reversed`,`reversed_at`,`reversal_reason`,`reversal_note`,`reversal_business_key`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: MemberTopUpEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.memberId)
        statement.bindLong(3, entity.amountFen)
        statement.bindText(4, entity.paymentMethod)
        statement.bindText(5, entity.note)
        statement.bindText(6, entity.businessKey)
        // The boolean is stored as the integer 1 or 0.
        statement.bindLong(7, if (entity.isReversed) 1L else 0L)
        val reversedAt = entity.reversedAt
        // Each nullable reversal field is bound as SQL NULL when it is absent.
        if (reversedAt == null) statement.bindNull(8) else statement.bindLong(8, reversedAt)
        val reversalReason = entity.reversalReason
        if (reversalReason == null) statement.bindNull(9) else statement.bindText(9, reversalReason)
        val reversalNote = entity.reversalNote
        if (reversalNote == null) statement.bindNull(10) else statement.bindText(10, reversalNote)
        val reversalBusinessKey = entity.reversalBusinessKey
        if (reversalBusinessKey == null) statement.bindNull(11) else statement.bindText(11, reversalBusinessKey)
        statement.bindLong(12, entity.createdAt)
    }
}
