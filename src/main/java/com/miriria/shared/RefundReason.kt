/*
 * Refund reasons with Chinese labels; OTHER makes validateRefundInput require a non-blank note.
 */
package com.miriria.shared

enum class RefundReason(val displayName: String) {
    CUSTOMER_CANCELLED("顾客取消"),
    WRONG_OR_DUPLICATE_PAYMENT("点错或重复结账"),
    DISH_PROBLEM("商品问题"),
    SERVICE_PROBLEM("服务问题"),
    PAYMENT_METHOD_ERROR("收款方式登记错误"),
    OTHER("其他原因"),
}
