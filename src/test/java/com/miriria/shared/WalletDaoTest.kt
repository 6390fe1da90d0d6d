/*
 * Tests the member stored-value wallet through WalletDao: a top-up raises the balance, its
 * reversal brings it back and works only once, the transaction ledger and the funding summary show
 * both entries, and an inactive member cannot top up.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletDaoTest {
    private val db = openGuestTestDatabase()
    private val wallet = db.walletDao()

    @After
    fun close() = db.close()

    @Test
    fun topUpAndItsReversalAreInTheLedgerAndTheDaysFunding() = runBlocking {
        // The member is created together with a wallet that starts at 0 fen.
        val memberId = db.memberDao().insertWithWallet(MemberEntity(name = "张三", phone = "13800000001", createdAt = 0L, updatedAt = 0L), 0L)
        // A 5 000 fen top-up by WeChat at time 1 000; the cast fails the test unless it succeeded.
        val topUp = (wallet.topUp(memberId, 5_000L, PaymentMethod.WECHAT, "", "TOP-1", 1_000L) as TopUpResult.Success).topUp
        assertEquals(5_000L, db.memberDao().getMemberListItem(memberId)?.balanceFen)

        // The reversal succeeds and reports the balance after it, 0.
        assertEquals(TopUpReversalResult.Success(topUp.id, 0L), wallet.reverseTopUp(topUp.id, TopUpReversalReason.ENTRY_ERROR, "", "REV-1", 2_000L))
        // A second reversal, even with a different reference, returns AlreadyReversed.
        assertEquals(TopUpReversalResult.AlreadyReversed, wallet.reverseTopUp(topUp.id, TopUpReversalReason.ENTRY_ERROR, "", "REV-2", 3_000L))
        // The ledger lists the reversal before the top-up, each with its change and the balance
        // after it: +5 000 to 5 000, then −5 000 to 0.
        assertEquals(
            listOf(Triple("TOP_UP_REVERSAL", -5_000L, 0L), Triple("TOP_UP", 5_000L, 5_000L)),
            wallet.observeTransactions(memberId, "").first().map { Triple(it.businessType, it.amountDeltaFen, it.balanceAfterFen) },
        )
        // Both the top-up at 1 000 and the reversal at 2 000 fall inside the queried range of 0 to
        // 10 000.
        assertEquals(StoredValueFundingSummary(0L, 5_000L, 0L, 5_000L, 5_000L), wallet.observeFundingSummary(0L, 10_000L).first())

        // Once the member is deactivated, later top-ups return MemberInactive.
        db.memberDao().update(requireNotNull(db.memberDao().getMember(memberId)).copy(isActive = false))
        assertEquals(TopUpResult.MemberInactive, wallet.topUp(memberId, 100L, PaymentMethod.CASH, "", "TOP-2", 4_000L))
    }
}
