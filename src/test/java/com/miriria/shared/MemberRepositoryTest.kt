/*
 * Tests MemberRepository on a temp database. Members are saved with a normalised phone number,
 * topped up with idempotency keys, charged through a balance-paid quick order, and have top-ups
 * reversed only while the balance still covers them. A second member with the same phone in
 * another format is refused.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberRepositoryTest {
    private val db = openGuestTestDatabase()
    private val members = MemberRepository(db)

    @After
    fun close() = db.close()

    @Test
    fun memberToppedUpPaysFromWalletAndTopUpIsReversed() = runBlocking {
        val member = members.save(null, "张三", "138-0000-0001", "", "")
        // The phone was saved with dashes, yet a lookup by plain digits finds the member, so
        // phones are compared in normalised form.
        assertEquals(member, members.getByPhone("13800000001"))

        // The yuan text "100" credits 10,000 fen.
        val first = members.topUp(member.id, "100", PaymentMethod.CASH, "", "TOPUP-1") as TopUpResult.Success
        assertEquals(10_000L, first.balanceAfterFen)
        // Repeating the key TOPUP-1 is reported as Duplicate, and the balance is not credited
        // twice.
        assertEquals(TopUpResult.Duplicate, members.topUp(member.id, "100", PaymentMethod.CASH, "", "TOPUP-1"))

        val paid = payQuickOrder(db, 3_000L, member, PaymentMethod.BALANCE)
        assertEquals(3_000L, paid.finalAmountFen)
        // Paying the 3000-fen order from the wallet leaves 10,000 - 3000 = 7000.
        assertEquals(7_000L, members.observeWallet(member.id).first()?.balanceFen)

        val second = members.topUp(member.id, "50", PaymentMethod.WECHAT, "", "TOPUP-2") as TopUpResult.Success
        // The 50-yuan top-up raised the balance to 12,000. Reversing it takes 5000 back off,
        // leaving 7000.
        assertEquals(
            TopUpReversalResult.Success(second.topUp.id, 7_000L),
            members.reverseTopUp(second.topUp.id, TopUpReversalReason.ENTRY_ERROR, "", "REVERSE-2"),
        )
        // 100 yuan were topped up first, but 30 of them have been spent.
        assertEquals(
            TopUpReversalResult.InsufficientBalance,
            members.reverseTopUp(first.topUp.id, TopUpReversalReason.ENTRY_ERROR, "", "REVERSE-1"),
        )
    }

    @Test
    fun secondMemberWithTheSamePhoneIsRefused() = runBlocking<Unit> {
        members.save(null, "张三", "13800000001", "", "")
        val error = assertThrows(IllegalArgumentException::class.java) {
            // Spaces in the phone are ignored, so this matches the first member's number and is
            // refused.
            runBlocking { members.save(null, "李四", "138 0000 0001", "", "") }
        }
        assertEquals("该联系电话已经创建过会员。", error.message)
    }
}
