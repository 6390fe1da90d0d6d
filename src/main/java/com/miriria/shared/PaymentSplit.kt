package com.miriria.shared

/** 混合支付的单个分段：一种支付方式 + 实付分额 */
data class PaymentSplit(val method: PaymentMethod, val amountFen: Long)
