package com.miriria.shared

/**
 * 支出分类；name 作为 categoryCode 存储，displayName 为界面显示文字。
 */
enum class ExpenseCategory(val displayName: String) {
    INGREDIENT("食材采购"),
    SALARY("员工工资"),
    RENT("房租"),
    UTILITIES("水电燃气"),
    OTHER("其他支出"),
}
