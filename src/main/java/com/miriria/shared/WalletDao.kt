/*
 * Declares the Room queries for member wallets, top-ups and the balance ledger, plus two
 * transactional operations built on them. topUp and reverseTopUp each follow the same steps. They
 * read the current wallet, compute the new balance and write the top-up change (an insert or a
 * reversal mark). They then append a ledger row holding the before and after balances. Last, they
 * move balance_fen with an update that only matches the balance read at the start. Business keys
 * make a repeated call detectable: a clashing insert or mark is reported as Duplicate before any
 * ledger row is written. The observe queries return Flows for display, and the suspend getters are
 * read inside the two transactions.
 */
package com.miriria.shared

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/**
 * 会员储值钱包 DAO：钱包余额、充值记录、余额流水。
 *
 * Every balance change writes a member_wallet_transactions row and moves member_wallets.balance_fen
 * in the same transaction.
 */
@Dao
interface WalletDao {
    /**
     * Emits null while the member has no wallet row; LIMIT 1 keeps the result to at most one row.
     */
    @Query("SELECT * FROM member_wallets WHERE member_id = :memberId LIMIT 1")
    fun observeWallet(memberId: Long): Flow<MemberWalletEntity?>

    /**
     * One-shot read whose balance topUp and reverseTopUp later pass to updateBalance as the
     * expected old value.
     */
    @Query("SELECT * FROM member_wallets WHERE member_id = :memberId LIMIT 1")
    suspend fun getWallet(memberId: Long): MemberWalletEntity?

    /**
     * An empty businessType returns every type; newest first.
     */
    @Query(
        "SELECT * FROM member_wallet_transactions WHERE member_id = :memberId " +
            "AND (:businessType = '' OR business_type = :businessType) ORDER BY created_at DESC, id DESC",
    )
    fun observeTransactions(memberId: Long, businessType: String): Flow<List<MemberWalletTransactionEntity>>

    /**
     * Reversed top-ups stay in this list; their is_reversed flag tells them apart.
     */
    @Query("SELECT * FROM member_top_ups WHERE member_id = :memberId ORDER BY created_at DESC, id DESC")
    fun observeTopUps(memberId: Long): Flow<List<MemberTopUpEntity>>

    /**
     * Used by reverseTopUp; an unknown id gives null.
     */
    @Query("SELECT * FROM member_top_ups WHERE id = :id LIMIT 1")
    suspend fun getTopUp(id: Long): MemberTopUpEntity?

    /**
     * Top-ups made in [startAt, endAt), reversed ones included, and the reversals made in the same
     * window, so the net increase is topUpTotalFen - reversalTotalFen.
     */
    @Query(
        "SELECT " +
            "(SELECT COALESCE(SUM(amount_fen), 0) FROM member_top_ups WHERE payment_method = 'CASH' AND created_at >= :startAt AND created_at < :endAt) AS cashTopUpFen, " +
            "(SELECT COALESCE(SUM(amount_fen), 0) FROM member_top_ups WHERE payment_method = 'WECHAT' AND created_at >= :startAt AND created_at < :endAt) AS wechatTopUpFen, " +
            "(SELECT COALESCE(SUM(amount_fen), 0) FROM member_top_ups WHERE payment_method = 'ALIPAY' AND created_at >= :startAt AND created_at < :endAt) AS alipayTopUpFen, " +
            "(SELECT COALESCE(SUM(amount_fen), 0) FROM member_top_ups WHERE created_at >= :startAt AND created_at < :endAt) AS topUpTotalFen, " +
            "(SELECT COALESCE(SUM(amount_fen), 0) FROM member_top_ups WHERE is_reversed = 1 AND reversed_at >= :startAt AND reversed_at < :endAt) AS reversalTotalFen",
    )
    /**
     * Each sub-query falls back to 0 through COALESCE when nothing matches. Example: a 5000-fen
     * WECHAT top-up made and reversed inside the window gives wechatTopUpFen 5000, topUpTotalFen
     * 5000 and reversalTotalFen 5000, a net of 0. If it was made before startAt and reversed
     * inside the window, only reversalTotalFen counts it.
     */
    fun observeFundingSummary(startAt: Long, endAt: Long): Flow<StoredValueFundingSummary>

    /**
     * Read by topUp to refuse unknown or inactive members before the wallet is touched.
     */
    @Query("SELECT * FROM members WHERE id = :memberId LIMIT 1")
    suspend fun getMember(memberId: Long): MemberEntity?

    /**
     * OR IGNORE: a business key already used returns -1 instead of a second top-up.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertTopUp(topUp: MemberTopUpEntity): Long

    /**
     * ABORT makes a constraint violation throw. Inside topUp or reverseTopUp that throw rolls back
     * the whole transaction.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertTransaction(transaction: MemberWalletTransactionEntity): Long

    /**
     * Matches only while the balance still equals the value read before, so a concurrent change
     * makes it return 0.
     */
    @Query("UPDATE member_wallets SET balance_fen = :after, updated_at = :now WHERE member_id = :memberId AND balance_fen = :before")
    suspend fun updateBalance(memberId: Long, before: Long, after: Long, now: Long): Int

    /**
     * OR IGNORE: a reversal business key already used leaves the row unchanged and returns 0.
     */
    @Query(
        "UPDATE OR IGNORE member_top_ups SET is_reversed = 1, reversed_at = :now, reversal_reason = :reason, " +
            "reversal_note = :note, reversal_business_key = :businessKey WHERE id = :id AND is_reversed = 0",
    )
    suspend fun markTopUpReversed(id: Long, reason: String, note: String, businessKey: String, now: Long): Int

    /**
     * Every refusal that needs no write is checked first, then the idempotent top-up insert, then
     * the ledger row. The balance update comes last so a mismatch can undo both. Example: balance
     * 1000 and amountFen 500 give after 1500. The ledger row records 1000 to 1500, and
     * updateBalance only matches while balance_fen is still 1000.
     */
    @Transaction
    suspend fun topUp(
        memberId: Long,
        amountFen: Long,
        paymentMethod: PaymentMethod,
        note: String,
        businessKey: String,
        now: Long,
    ): TopUpResult {
        val member = getMember(memberId) ?: return TopUpResult.MemberNotFound
        if (!member.isActive) return TopUpResult.MemberInactive
        val wallet = getWallet(memberId) ?: return TopUpResult.WalletNotFound
        val after = wallet.balanceFen + amountFen
        // A result above MAX_WALLET_BALANCE_FEN is refused before anything is written; a result
        // exactly equal to it is accepted.
        if (after > MAX_WALLET_BALANCE_FEN) return TopUpResult.BalanceLimitExceeded
        val topUp = MemberTopUpEntity(
            memberId = memberId,
            amountFen = amountFen,
            paymentMethod = paymentMethod.name,
            note = note,
            businessKey = businessKey,
            createdAt = now,
        )
        val topUpId = insertTopUp(topUp)
        // -1 from OR IGNORE means this business key already has a top-up. Returning here leaves no
        // ledger row and no balance change.
        if (topUpId <= 0L) return TopUpResult.Duplicate
        insertTransaction(
            MemberWalletTransactionEntity(
                memberId = memberId,
                businessType = WalletBusinessType.TOP_UP.name,
                amountDeltaFen = amountFen,
                balanceBeforeFen = wallet.balanceFen,
                balanceAfterFen = after,
                relatedTopUpId = topUpId,
                externalPaymentMethod = paymentMethod.name,
                note = note,
                businessKey = businessKey,
                createdAt = now,
            ),
        )
        // A throw rolls back the top-up and ledger rows written above.
        check(updateBalance(memberId, wallet.balanceFen, after, now) == 1) { "会员余额刚被改动过，请重新操作。" }
        // The returned entity gets the new row id, since topUp was built before the insert
        // assigned one.
        return TopUpResult.Success(topUp.copy(id = topUpId), after)
    }

    /**
     * Takes back the whole top-up amount in one transaction: it marks the top-up reversed, records
     * a negative ledger delta and lowers the balance.
     */
    @Transaction
    suspend fun reverseTopUp(
        topUpId: Long,
        reason: TopUpReversalReason,
        note: String,
        businessKey: String,
        now: Long,
    ): TopUpReversalResult {
        val topUp = getTopUp(topUpId) ?: return TopUpReversalResult.NotFound
        // Quick refusal for a top-up already reversed. The is_reversed = 0 condition in
        // markTopUpReversed still catches one reversed after this read.
        if (topUp.isReversed) return TopUpReversalResult.AlreadyReversed
        // Failure covers a top-up whose member has no wallet row.
        val wallet = getWallet(topUp.memberId) ?: return TopUpReversalResult.Failure
        // The balance must cover the full amount; an equal balance is allowed and leaves 0.
        // Example: balance 300 and a 500-fen top-up give InsufficientBalance, with nothing
        // written.
        if (wallet.balanceFen < topUp.amountFen) return TopUpReversalResult.InsufficientBalance
        val after = wallet.balanceFen - topUp.amountFen
        // A count other than 1 is reported as Duplicate, whether the reversal business key clashed
        // or another reversal got in first. Either way nothing has been written yet.
        if (markTopUpReversed(topUpId, reason.name, note, businessKey, now) != 1) return TopUpReversalResult.Duplicate
        // externalPaymentMethod copies the top-up's own method, so the ledger row keeps the
        // channel of the top-up being reversed.
        insertTransaction(
            MemberWalletTransactionEntity(
                memberId = topUp.memberId,
                businessType = WalletBusinessType.TOP_UP_REVERSAL.name,
                amountDeltaFen = -topUp.amountFen,
                balanceBeforeFen = wallet.balanceFen,
                balanceAfterFen = after,
                relatedTopUpId = topUpId,
                externalPaymentMethod = topUp.paymentMethod,
                note = note,
                businessKey = businessKey,
                createdAt = now,
            ),
        )
        // If the balance moved since it was read, the throw also clears the reversed flag set
        // above, so the top-up can be reversed again later.
        check(updateBalance(topUp.memberId, wallet.balanceFen, after, now) == 1) { "会员余额刚被改动过，请重新操作。" }
        return TopUpReversalResult.Success(topUpId, after)
    }
}
