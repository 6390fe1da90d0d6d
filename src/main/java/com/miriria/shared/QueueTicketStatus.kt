/*
 * Queue ticket states, each with a Chinese display label.
 */
package com.miriria.shared

enum class QueueTicketStatus(val displayName: String) {
    WAITING("等待中"),
    CALLED("已叫号"),
    SKIPPED("已过号"),
    DONE("已完成"),
}
