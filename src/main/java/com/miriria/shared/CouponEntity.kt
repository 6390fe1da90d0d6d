/*
 * Describes a coupon as plain values: a threshold and face value in fen, a per-mille discount
 * defaulting to 1000, a scope, a validity window and usage counts.
 */
package com.miriria.shared

data class CouponEntity(
    val id: Long = 0,
    val name: String,
    val couponType: String,
    val thresholdFen: Long = 0,
    val valueFen: Long = 0,
    val discountPerMille: Int = 1000,
    val scope: String,
    val memberIds: String = "",
    val validFrom: Long,
    val validTo: Long,
    val status: String = "ACTIVE",
    val totalCount: Int = 0,
    val usedCount: Int = 0,
    val createdAt: Long,
    val updatedAt: Long,
)
