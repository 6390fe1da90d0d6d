/*
 * Lists every outcome a refund attempt can report, so callers can branch over them with an
 * exhaustive when.
 */
package com.miriria.shared

sealed interface OrderRefundResult {
    /**
     * The only outcome that carries a refund record.
     */
    data class Refunded(val refund: OrderRefundEntity) : OrderRefundResult
    data object Cancelled : OrderRefundResult
    data object OrderNotFound : OrderRefundResult
    data object OrderNotPaid : OrderRefundResult
    data object AlreadyRefunded : OrderRefundResult
    data object InvalidOrderData : OrderRefundResult
    data class ValidationError(val message: String) : OrderRefundResult
    data object Failure : OrderRefundResult
}
