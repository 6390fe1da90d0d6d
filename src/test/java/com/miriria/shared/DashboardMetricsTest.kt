/*
 * Tests two pure home-page helpers. buildDashboardMetrics turns a day's LedgerSummary plus the
 * open-table ids into headline figures and payment-channel slices. upcomingBirthdays picks the
 * members whose birthday falls within a window that starts today.
 */
package com.miriria.shared

import kotlin.time.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.plus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardMetricsTest {
    @Test
    fun homePageFiguresForADayWithPaidOrders() {
        // Three paid orders: 50.00 cash, 30.00 WeChat, 20.00 from a member balance; 5.00 refunded in
        // cash, so the cash channel is net 45.00. Alipay is negative after a refund and shows as 0.
        val ledger = LedgerSummary(
            revenueFen = 9_500L, orderCount = 3L, refundFen = 500L,
            cashFen = 4_500L, wechatFen = 3_000L, alipayFen = -200L, balanceFen = 2_000L,
        )

        // The null entry is not counted as a table, so the set {3, 7, null} gives 2 occupied
        // tables out of 10.
        val metrics = buildDashboardMetrics(ledger, openTableIds = setOf(3L, 7L, null), totalTables = 10)

        // Revenue, order count and refund total pass through from the ledger unchanged.
        assertEquals(listOf(9_500L, 3L, 500L), listOf(metrics.todayRevenueFen, metrics.orderCount, metrics.refundFen))
        assertEquals(2 to 10, metrics.occupiedTables to metrics.totalTables)
        // Slices come out in a fixed order of cash, WeChat, Alipay and member balance. The
        // ledger's -200 Alipay figure becomes 0f.
        assertEquals(
            listOf("现金" to 4_500f, "微信" to 3_000f, "支付宝" to 0f, "会员余额" to 2_000f),
            metrics.paymentSlices.map { it.label to it.value },
        )
    }

    @Test
    fun birthdayRemindersRunFromTodayToAWeekAhead() {
        val today = currentDeviceDate()
        // Birthdays fall 0, 3 and 10 days from today. substring(5) keeps the MM-DD part of the ISO
        // date under year 2000, so only the month and day can matter.
        val members = listOf(0, 3, 10).map { days ->
            val birthday = today.plus(DatePeriod(days = days)).let { "2000-${it.toString().substring(5)}" }
            MemberListItem(days.toLong(), "会员$days", "", birthday, "", true, 0L, 0L, 0L, 0L, 0L, null, null)
        }
        val upcoming = upcomingBirthdays(members, withinDays = 7, Clock.System.now().toEpochMilliseconds())
        // With a 7-day window, today and 3 days ahead are kept and 10 days ahead is dropped.
        assertEquals(listOf("会员0", "会员3"), upcoming.map { it.name })
    }
}
