/*
 * Defines the two operator roles.
 */
package com.miriria.shared

/** 操作员角色。 */
enum class OperatorRole {
    /**
     * Its name matches the 'OWNER' literal that OperatorDao sorts first.
     */
    OWNER,
    CASHIER,
}
