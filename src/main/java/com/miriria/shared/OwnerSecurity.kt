/*
 * Holds the shared owner-PIN rules: the operations a cashier may not run, how a new PIN is
 * checked, and how an authorization result is turned into evidence or an exception. Callers that
 * need proof of owner approval call requireEvidence.
 */
package com.miriria.shared

/**
 * Success yields its evidence; cancellation throws OwnerAuthorizationCancelledException and
 * failure throws IllegalStateException carrying the failure message.
 */
fun OwnerAuthorizationResult.requireEvidence(): OwnerAuthorizationEvidence = when (this) {
    is OwnerAuthorizationResult.Success -> evidence
    OwnerAuthorizationResult.Cancelled -> throw OwnerAuthorizationCancelledException()
    is OwnerAuthorizationResult.Failed -> error(message)
}

/**
 * Operations listed here are the ones a cashier may not run.
 */
val CASHIER_FORBIDDEN_OPERATIONS: Set<SensitiveOperation> = setOf(
    SensitiveOperation.REFUND_ORDER,
    SensitiveOperation.REVERSE_TOP_UP,
    SensitiveOperation.TOP_UP,
    SensitiveOperation.CHANGE_MEMBER_DISCOUNT,
    SensitiveOperation.DELETE_DISH,
    SensitiveOperation.DELETE_CATEGORY,
    SensitiveOperation.DELETE_TABLE,
    SensitiveOperation.DELETE_TABLE_SECTION,
    SensitiveOperation.DELETE_COMBO,
    SensitiveOperation.DELETE_EXPENSE,
    SensitiveOperation.CHANGE_DISH_PRICE,
    SensitiveOperation.DEACTIVATE_MEMBER,
    SensitiveOperation.DISABLE_MEMBER_SYSTEM,
    SensitiveOperation.DISABLE_STORED_VALUE,
    SensitiveOperation.CHANGE_SHOP_INFO,
    SensitiveOperation.CHANGE_BUSINESS_MODE,
    SensitiveOperation.CHANGE_SOFTWARE_LICENSE,
    SensitiveOperation.ACTIVATE_SOFTWARE_LICENSE,
    SensitiveOperation.RESTORE_DATA,
    SensitiveOperation.VIEW_OWNER_LOGS,
    SensitiveOperation.CHANGE_OWNER_PIN,
)

/**
 * Returns null when the PIN is acceptable, otherwise the first failing rule's message; for example
 * "111111" with a matching confirmation passes the length check and is rejected for having six
 * identical digits.
 */
fun validateOwnerPin(pin: String, confirmation: String): String? = when {
    pin != confirmation -> "两次输入的密钥不一致。"
    pin.length != 6 || !pin.all { it.isDigit() } -> "老板密钥必须是6位数字。"
    pin == "000000" || pin.all { it == pin.first() } -> "老板密钥不能使用六位相同数字。"
    pin == "123456" || pin == "654321" -> "老板密钥不能使用连续数字。"
    else -> null
}
