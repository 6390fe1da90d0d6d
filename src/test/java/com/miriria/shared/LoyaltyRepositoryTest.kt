/*
 * Tests LoyaltyRepository coupons and points on a temp database. A coupon is created directly or
 * through submitCoupon, which takes the coupon form's state holders as input. It is then checked
 * for usability against an order total, applied at checkout through payQuickOrder, and counted as
 * used. Points are then credited from the amount actually paid. The form tests show that an end
 * date of today still counts and that fractional yuan and discount values are stored as whole fen
 * or per mille.
 */
package com.miriria.shared

import androidx.compose.runtime.mutableStateOf
import kotlin.time.Clock
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoyaltyRepositoryTest {
    private val db = openGuestTestDatabase()
    private val loyalty = LoyaltyRepository(db)

    @After
    fun close() = db.close()

    @Test
    fun couponAppliedAtCheckoutAndPointsEarned() = runBlocking {
        val member = MemberRepository(db).save(null, "赵六", "13800000003", "", "")
        val now = Clock.System.now().toEpochMilliseconds()
        // The validity window runs from one day before now to one day after, so the coupon is
        // active when the test runs.
        val coupon = loyalty.createCoupon(
            "满30减5", CouponType.FULL_REDUCTION, 3_000L, 500L, 1000, CouponScope.ALL_MEMBERS,
            emptyList(), now - DAY_MILLIS, now + DAY_MILLIS, 10,
        )
        // An order total of exactly 3000 fen is accepted as meeting the coupon's threshold.
        assertEquals(listOf(coupon.id), loyalty.getUsableCoupons(member.id, 3_000L).map { it.id })

        // A 3000-fen dish paid in cash with the coupon: 3000 - 500 = 2500 fen charged.
        val paid = payQuickOrder(db, 3_000L, member, PaymentMethod.CASH, couponId = coupon.id)
        assertEquals(500L, paid.couponDiscountFen)
        assertEquals(2_500L, paid.finalAmountFen)
        // The used count goes from 0 to 1 after that one checkout.
        assertEquals(1, loyalty.observeCoupons().first().single().usedCount)
        // One point per yuan actually paid.
        assertEquals(25L, loyalty.observePoints(member.id).first()?.points)
    }

    @Test
    fun disabledCouponIsNoLongerUsable() = runBlocking {
        val now = Clock.System.now().toEpochMilliseconds()
        val coupon = loyalty.createCoupon(
            "九折", CouponType.DISCOUNT, 1_000L, 0L, 900, CouponScope.ALL_MEMBERS,
            emptyList(), now - DAY_MILLIS, now + DAY_MILLIS, 0,
        )
        // The coupon is still inside its window and the 5000 total clears its threshold, so only
        // the inactive status keeps it out of the usable list.
        loyalty.setCouponStatus(coupon.id, active = false)
        assertTrue(loyalty.getUsableCoupons(null, 5_000L).isEmpty())
    }

    @Test
    fun aCouponEndingTodayIsOfferedAtCheckout() = runBlocking {
        // The same state is passed as both start and end date, so the coupon is valid only today.
        val today = mutableStateOf(currentDeviceDate().toString())
        var saved = false
        submitCoupon(
            loyalty, mutableStateOf("0"), mutableStateOf(CouponType.FULL_REDUCTION), mutableStateOf("5"), mutableStateOf(""),
            today, today, mutableStateOf("0"), mutableStateOf("今日券"), mutableStateOf(CouponScope.ALL_MEMBERS),
            mutableStateOf(emptyList()), mutableStateOf(emptySet()), { saved = true }, mutableStateOf(""), mutableStateOf(true),
        )
        assertTrue(saved)
        // The coupon is offered on its final day, so the end date counts as valid.
        assertEquals(listOf("今日券"), loyalty.getUsableCoupons(null, 3_000L).map { it.name })
    }

    @Test
    fun fractionalYuanAndDiscountsAreStoredExactly() = runBlocking {
        val today = mutableStateOf(currentDeviceDate().toString())
        // One coupon of each type goes through the same form values. The type decides which fields
        // the saved coupon keeps.
        for ((type, name) in listOf(CouponType.FULL_REDUCTION to "满12.9减5.5", CouponType.DISCOUNT to "8.7折")) {
            submitCoupon(
                loyalty, mutableStateOf("12.9"), mutableStateOf(type), mutableStateOf("5.5"), mutableStateOf("8.7"),
                today, today, mutableStateOf("0"), mutableStateOf(name), mutableStateOf(CouponScope.ALL_MEMBERS),
                mutableStateOf(emptyList()), mutableStateOf(emptySet()), {}, mutableStateOf(""), mutableStateOf(true),
            )
        }
        val coupons = loyalty.observeCoupons().first().associateBy { it.name }
        // 12.9 yuan becomes 1290 fen and 5.5 yuan becomes 550 fen, with no rounding.
        assertEquals(1_290L to 550L, coupons.getValue("满12.9减5.5").let { it.thresholdFen to it.valueFen })
        // A discount of 8.7 is stored as 870 per mille.
        assertEquals(870, coupons.getValue("8.7折").discountPerMille)
    }
}
