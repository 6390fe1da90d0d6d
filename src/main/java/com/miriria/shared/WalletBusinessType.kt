/*
 * Kinds of wallet ledger entries, each paired with a Chinese display label.
 */
package com.miriria.shared

enum class WalletBusinessType(val displayName: String) {
    TOP_UP("会员充值"),
    ORDER_PAYMENT("余额消费"),
    ORDER_REFUND("订单退款"),
    TOP_UP_REVERSAL("充值撤销"),
}
