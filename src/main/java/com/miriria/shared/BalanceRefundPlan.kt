/*
 * Carries a member's wallet together with the Long values after and refundAmount.
 */
package com.miriria.shared

internal data class BalanceRefundPlan(val memberId: Long, val wallet: MemberWalletEntity, val after: Long, val refundAmount: Long)
