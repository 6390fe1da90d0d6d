/*
 * Fixed set of log type filter choices, each carrying its on-screen label, with ALL first.
 */
package com.miriria.shared

enum class OwnerLogTypeFilter(val label: String) {
    ALL("全部"),
    CHECKOUT_ADJUSTMENT("抹零/优惠"),
    REFUND("退款"),
    ORDER_ITEM("删菜/减菜"),
    TOP_UP("会员储值"),
    TOP_UP_REVERSAL("储值撤销"),
    RESTORE("数据恢复"),
    LICENSE("软件授权")
}
