/*
 * Enumerates four report range choices, each carrying a Chinese display name.
 */
package com.miriria.shared

enum class ReportRangeType(val displayName: String) {
    TODAY("今天"),
    LAST_7_DAYS("最近7天"),
    THIS_MONTH("本月"),
    ALL("全部")
}
