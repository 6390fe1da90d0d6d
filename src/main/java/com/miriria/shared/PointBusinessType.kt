/*
 * Each constant pairs a ledger entry kind with its displayName text.
 */
package com.miriria.shared

/** 积分流水的业务类型 */
enum class PointBusinessType(val displayName: String) {
    EARN_ORDER("消费获赠"),
    POINT_REDEEM("积分抵现"),
    COUPON_REDEEM("券抵扣联动"),
    MANUAL_ADJUST("手动调整"),
    EXPIRE("过期")
}
