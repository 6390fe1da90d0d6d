/*
 * Holds an order id, a remark, an optional member and a per-mille member discount.
 */
package com.miriria.shared

data class OrderRestoreContext(
    val orderId: Long,
    val remark: String,
    val member: MemberEntity?,
    val memberDiscountPerMille: Int,
)
