/*
 * Binds one MemberWalletTransactionEntity into a Room insert on member_wallet_transactions,
 * writing each property to a fixed column position. The bind indexes must follow the column order
 * in createQuery. The before, delta and after balances are stored exactly as given, with no check
 * between them here.
 */
package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class MemberWalletTransactionInsertAdapter : EntityInsertAdapter<MemberWalletTransactionEntity>() {
    /**
     * An id of 0 becomes NULL, so SQLite assigns the id. OR ABORT makes a constraint conflict fail
     * the statement with an error instead of skipping the row.
     */
    override fun createQuery(): String = "INSERT OR ABORT INTO `member_wallet_transactions` (`id`,`member_id`,`business_type`,`amount_delta_fen`,`balance_before_fen`,`balance_after_fen`,`related_order_id`,`related_top_up_id`,`external_payment_method`,`note`,`business_key`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: MemberWalletTransactionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.memberId)
        statement.bindText(3, entity.businessType)
        statement.bindLong(4, entity.amountDeltaFen)
        statement.bindLong(5, entity.balanceBeforeFen)
        statement.bindLong(6, entity.balanceAfterFen)
        val relatedOrderId = entity.relatedOrderId
        // The order and top-up links are optional and are bound as NULL when missing.
        if (relatedOrderId == null) statement.bindNull(7) else statement.bindLong(7, relatedOrderId)
        val relatedTopUpId = entity.relatedTopUpId
        if (relatedTopUpId == null) statement.bindNull(8) else statement.bindLong(8, relatedTopUpId)
        val externalPaymentMethod = entity.externalPaymentMethod
        if (externalPaymentMethod == null) statement.bindNull(9) else statement.bindText(9, externalPaymentMethod)
        statement.bindText(10, entity.note)
        statement.bindText(11, entity.businessKey)
        statement.bindLong(12, entity.createdAt)
    }
}
