/*
 * Prices coupon discounts, converts between points and fen, and wraps the loyalty DAO for reading
 * points, transactions and coupons and for creating, toggling and redeeming coupons. createCoupon
 * and setCouponStatus pass the write guard before touching the DAO; redeemCoupon writes a
 * redemption row first and bumps the coupon's used count only after that insert succeeds.
 */
package com.miriria.shared

import kotlin.time.Clock
import kotlinx.coroutines.flow.Flow

/** 会员积分规则：默认 1 元 = 1 分。 */
const val POINTS_PER_YUAN_EARN = 1L
const val POINTS_PER_YUAN_REDEEM = 100L   // 100 分 = 1 元

/**
 * FULL_REDUCTION is capped at the amount (value 500, amount 300 gives 300). DISCOUNT rounds the
 * payable half-up and returns the rest (1000 fen at 850 per mille pays 850, so 150 off). Unknown
 * types give 0.
 */
fun couponDiscountFen(coupon: CouponEntity, amountFen: Long): Long = when (coupon.couponType) {
    "FULL_REDUCTION" -> minOf(coupon.valueFen, amountFen)
    "DISCOUNT" -> (amountFen - (amountFen * coupon.discountPerMille + 500) / 1000).coerceAtLeast(0)
    else -> 0L
}

/**
 * Multiplying by 100 and dividing by 100 cancels out, so one point is worth one fen: 250 points
 * give 250 fen.
 */
fun pointsToAmountFen(points: Long): Long = points * POINTS_PER_YUAN_REDEEM / 100      // 100 分 = 100 分金额
/**
 * Integer division drops part-yuan fen, so 199 fen earns 1 point.
 */
fun amountFenToPoints(amountFen: Long): Long = amountFen / 100

class LoyaltyRepository(
    private val database: PosDatabase,
    private val writeGuard: BusinessWriteGuard = AllowAllBusinessWriteGuard,
    private val operationLogger: OwnerOperationLogger = NoOpOwnerOperationLogger,
) {
    private val dao = database.loyaltyDao()

    fun observePoints(memberId: Long): Flow<MemberPointsEntity?> = dao.observePoints(memberId)
    fun observePointTransactions(memberId: Long, businessType: String = ""): Flow<List<MemberPointTransactionEntity>> = dao.observePointTransactions(memberId, businessType)
    fun observeCoupons(): Flow<List<CouponEntity>> = dao.observeCoupons()

    /**
     * A null member gets only all-member coupons; both lists are merged and sorted newest first.
     */
    suspend fun getUsableCoupons(memberId: Long?, amountFen: Long, now: Long = Clock.System.now().toEpochMilliseconds()): List<CouponEntity> {
        val all = dao.getUsableAllMemberCoupons(now, amountFen)
        val specific = if (memberId == null) emptyList() else dao.getUsableSpecificCoupons(memberId, now, amountFen)
        return (all + specific).sortedByDescending { it.createdAt }
    }

    /**
     * The name is trimmed and must be 1 to 40 chars. memberIds are stored comma-joined, and the
     * returned copy carries the generated id.
     */
    suspend fun createCoupon(name: String, type: CouponType, thresholdFen: Long, valueFen: Long, discountPerMille: Int, scope: CouponScope, memberIds: List<Long>, validFrom: Long, validTo: Long, totalCount: Int, now: Long = Clock.System.now().toEpochMilliseconds()): CouponEntity {
        writeGuard.requireWriteAccess()
        val safeName = name.trim()
        require(safeName.isNotEmpty()) { "请输入优惠券名称。" }
        require(safeName.length <= 40) { "优惠券名称不能超过40字。" }
        require(validTo >= validFrom) { "有效期结束时间不能早于开始时间。" }
        if (type == CouponType.DISCOUNT) require(discountPerMille in 100..1000) { "折扣范围应为1折到10折。" }
        if (type == CouponType.FULL_REDUCTION) require(valueFen > 0) { "满减金额必须大于0。" }
        val coupon = CouponEntity(name = safeName, couponType = type.name, thresholdFen = thresholdFen, valueFen = valueFen, discountPerMille = discountPerMille, scope = scope.name, memberIds = memberIds.joinToString(","), validFrom = validFrom, validTo = validTo, totalCount = totalCount, createdAt = now, updatedAt = now)
        val inserted = dao.insertCoupon(coupon)
        check(inserted > 0) { "优惠券创建失败，请重试。" }
        return coupon.copy(id = inserted)
    }

    suspend fun setCouponStatus(id: Long, active: Boolean, now: Long = Clock.System.now().toEpochMilliseconds()) {
        writeGuard.requireWriteAccess()
        val status = if (active) "ACTIVE" else "DISABLED"
        // Exactly one row must change, so an unknown id throws IllegalStateException.
        check(dao.updateCouponStatus(id, status, now) == 1) { "优惠券状态更新失败。" }
    }

    /** 写用券流水并累计使用次数；流水写入失败时返回 false。 */
    suspend fun redeemCoupon(coupon: CouponEntity, orderId: Long, memberId: Long, discountFen: Long, now: Long): Boolean {
        // The key ties the row to this order and coupon; a non-positive insert result returns
        // false before the count is touched.
        val inserted = dao.insertRedemption(CouponRedemptionEntity(couponId = coupon.id, orderId = orderId, memberId = memberId, discountFen = discountFen, redeemedAt = now, businessKey = "COUPON_REDEEM:$orderId:${coupon.id}"))
        if (inserted <= 0) return false
        return dao.incrementUsedCount(coupon.id, now) == 1
    }
}
