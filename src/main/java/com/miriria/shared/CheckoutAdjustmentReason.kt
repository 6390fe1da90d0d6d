/*
 * Reasons a cashier can pick; one is required once the adjustment reaches 1000 fen.
 */
package com.miriria.shared

enum class CheckoutAdjustmentReason(val displayName: String) {
    DISH_PROBLEM("商品问题"),
    SERVICE_PROBLEM("服务问题"),
    CUSTOMER_COMPLAINT("顾客投诉"),
    OWNER_APPROVED("老板同意"),
    REGULAR_CUSTOMER("老客户照顾"),
    OTHER("其他原因")
}
