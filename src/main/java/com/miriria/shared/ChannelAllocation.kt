package com.miriria.shared

/**
 * One payment method and the amount allocated to it.
 */
data class ChannelAllocation(
    val paymentMethod: String,
    val amountFen: Long,
)
