package com.miriria.shared

/**
 * 一次会员充值登记的请求内容；金额以分计，clientRequestKey 用于防重复提交。
 */
data class MemberTopUpCommand(
    val memberId: Long,
    val amountFen: Long,
    val paymentMethod: PaymentMethod,
    val externalPaymentReference: String,
    val note: String,
    val clientRequestKey: String,
)
