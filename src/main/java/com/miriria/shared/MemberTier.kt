/*
 * Five member value tiers, each with a Chinese display label.
 */
package com.miriria.shared

enum class MemberTier(val label: String) {
    HIGH_VALUE("高价值"),
    MID_VALUE("中价值"),
    NEW("新客"),
    LAPSED("沉睡"),
    ZERO("零消费"),
}
