/*
 * Holds one point-of-sale order as a read-only data record: its service type, optional table and
 * member, status, and money amounts stored as whole Long counts of fen.
 */
package com.miriria.shared

/**
 * Only serviceType, tableId, tableNameSnapshot, activeKey, createdAt and updatedAt have no
 * defaults, so every construction must pass them. memberDiscountPerMille defaults to 1_000, which
 * is 1000 per mille, the whole amount.
 */
data class PosOrderEntity(
    val id: Long = 0,
    val serviceType: String,
    val tableId: Long?,
    val tableNameSnapshot: String?,
    val activeKey: String?,
    val status: String = "OPEN",
    val paymentMethod: String? = null,
    val remark: String = "",
    val subtotalFen: Long = 0,
    val discountFen: Long = 0,
    val checkoutAdjustmentFen: Long = 0,
    val checkoutAdjustmentReason: String = "",
    val checkoutAdjustmentNote: String = "",
    val finalAmountFen: Long = 0,
    val couponDiscountFen: Long = 0,
    val pointRedeemFen: Long = 0,
    val memberId: Long? = null,
    val memberNameSnapshot: String? = null,
    val memberPhoneSnapshot: String? = null,
    val memberDiscountPerMille: Int = 1_000,
    val createdAt: Long,
    val updatedAt: Long,
    val paidAt: Long? = null,
    val quickOrderNumber: String? = null,
)
