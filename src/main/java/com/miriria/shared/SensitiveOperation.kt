/*
 * Lists the actions that need owner authorization before they go ahead, each with a label for
 * display. Callers pass an entry to SensitiveActionGateway.authorize.
 */
package com.miriria.shared

/**
 * forceFreshPin defaults to false. Only RESTORE_DATA and CHANGE_OWNER_PIN set it to true; every
 * other entry keeps the default.
 */
enum class SensitiveOperation(
    val displayName: String,
    val forceFreshPin: Boolean = false,
) {
    REFUND_ORDER("整单退款"),
    REVERSE_TOP_UP("撤销会员充值"),
    RESTORE_DATA("恢复数据", forceFreshPin = true),
    DELETE_DISH("删除商品"),
    DELETE_CATEGORY("删除商品分类"),
    DELETE_TABLE("删除桌台"),
    DEACTIVATE_MEMBER("停用会员"),
    CHANGE_MEMBER_DISCOUNT("修改会员折扣"),
    DISABLE_MEMBER_SYSTEM("关闭会员系统"),
    DISABLE_STORED_VALUE("关闭会员储值"),
    CHANGE_SHOP_INFO("修改店铺资料"),
    CHANGE_BUSINESS_MODE("修改经营模式"),
    CHANGE_SOFTWARE_LICENSE("修改软件授权设置"),
    ACTIVATE_SOFTWARE_LICENSE("软件激活"),
    LICENSE_VALIDATION_FAILED("授权验证失败"),
    LICENSE_EXPIRED("授权过期"),
    LICENSE_DEVICE_MISMATCH("机器码不匹配"),
    LICENSE_TIME_ANOMALY("授权时间异常"),
    CHANGE_OWNER_PIN("修改老板密钥", forceFreshPin = true),
    VIEW_OWNER_LOGS("查看完整敏感操作记录"),
    CHECKOUT_ADJUSTMENT("收银优惠调整"),
    TOP_UP("会员储值充值"),
    REDUCE_ORDER_ITEM("减少订单商品"),
    REMOVE_ORDER_ITEM("删除订单商品"),
    RESTORE_ORDER_ITEM("撤销删除订单商品"),
    CHANGE_DISH_PRICE("修改商品价格"),
    DELETE_COMBO("删除套餐"),
    DELETE_EXPENSE("删除支出"),
    DELETE_TABLE_SECTION("删除桌台分区"),
}
