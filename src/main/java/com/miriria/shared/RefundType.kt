/*
 * Full refund, or a partial refund by item or by amount.
 */
package com.miriria.shared

enum class RefundType {
    FULL,
    PARTIAL_ITEM,
    PARTIAL_AMOUNT,
}
