/*
 * Holds one wallet balance change as immutable data, with the delta and the balances before and
 * after. The links to an order or top-up and the external payment method are nullable and default
 * to null.
 */
package com.miriria.shared

data class MemberWalletTransactionEntity(
    val id: Long = 0,
    val memberId: Long,
    val businessType: String,
    val amountDeltaFen: Long,
    val balanceBeforeFen: Long,
    val balanceAfterFen: Long,
    val relatedOrderId: Long? = null,
    val relatedTopUpId: Long? = null,
    val externalPaymentMethod: String? = null,
    val note: String = "",
    val businessKey: String,
    val createdAt: Long
)
