package com.miriria.shared

/**
 * 当前在场操作员。默认是 OWNER（老板，id 空），员工用 PIN 登录后切到该员工身份。
 * 只负责记住“谁在场”，本身不做权限拦截。
 */
data class CurrentOperator(
    val id: String,
    val name: String,
    val role: OperatorRole,
)
