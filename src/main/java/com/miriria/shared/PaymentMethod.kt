/*
 * Payment methods for a sale, each with a display label.
 */
package com.miriria.shared

enum class PaymentMethod(val displayName: String) {
    CASH("现金"),
    WECHAT("微信"),
    ALIPAY("支付宝"),
    BALANCE("会员余额")
}
