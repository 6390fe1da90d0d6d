/*
 * Fixed set of top-up reversal reasons, each carrying a Chinese display label.
 */
package com.miriria.shared

enum class TopUpReversalReason(val displayName: String) {
    ENTRY_ERROR("登记错误"),
    DUPLICATE_ENTRY("重复登记"),
    PAYMENT_ERROR("收款方式错误"),
    CUSTOMER_REQUEST("顾客要求撤销"),
    OTHER("其他原因"),
}
