/*
 * Board states for a table, each with a Chinese display label.
 */
package com.miriria.shared

enum class TableBoardStatus(val displayName: String) {
    FREE("空闲"),
    DINING("用餐中"),
    UPCOMING_RESERVATION("即将预约"),
    RESERVED_WAITING("预约待到店"),
    DISABLED("停用"),
}
