/*
 * Data access contract for coupons and member points. Flow streams cover the coupon list, a
 * member's point row and their transactions by business type. Suspend calls cover lookups, usable
 * coupons filtered by time and a fen threshold, and writes for coupons, redemptions, usage counts
 * and points.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.Flow

interface LoyaltyDao {
    fun observeCoupons(): Flow<List<CouponEntity>>

    suspend fun getCoupon(id: Long): CouponEntity?

    fun observePoints(memberId: Long): Flow<MemberPointsEntity?>

    suspend fun getPoints(memberId: Long): MemberPointsEntity?

    fun observePointTransactions(memberId: Long, businessType: String): Flow<List<MemberPointTransactionEntity>>

    suspend fun getUsableAllMemberCoupons(now: Long, thresholdFen: Long): List<CouponEntity>

    suspend fun getUsableSpecificCoupons(memberId: Long, now: Long, thresholdFen: Long): List<CouponEntity>

    suspend fun insertCoupon(coupon: CouponEntity): Long

    suspend fun updateCouponStatus(id: Long, status: String, now: Long): Int

    suspend fun insertRedemption(redemption: CouponRedemptionEntity): Long

    suspend fun incrementUsedCount(id: Long, now: Long): Int

    suspend fun insertPoints(points: MemberPointsEntity): Long
}
