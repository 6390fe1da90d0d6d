/*
 * Holds the product's display constants and two helpers for the quick-order screen. One sorts open
 * quick orders newest first, pins the selected order at the front and caps the count. The other
 * maps a width in dp to a grid column count.
 */
package com.miriria.shared

const val PRODUCT_NAME = "简收掌柜·门店经营管理系统"

const val PRODUCT_SHORT_NAME = "简收掌柜"

const val PRODUCT_VERSION = "1.32.0"

/**
 * Built from PRODUCT_VERSION, so it reads "V1.32.0".
 */
const val PRODUCT_VISIBLE_VERSION = "V$PRODUCT_VERSION"

const val DEVELOPER_NAME = "示例工作室"

const val DEVELOPER_PHONE = "13800000000"

const val DEVELOPER_SLOGAN = "让您的想法，变成简单好用的软件"

const val DEVELOPER_SERVICES = "软件开发 · 系统定制 · 技术服务"

/**
 * Newest quick orders first (by update time, then order id), with the order matching
 * [selectedNumber] placed at the front, at most [limit] entries.
 */
fun recentQuickOrders(
    orders: List<OpenQuickOrderSummary>,
    selectedNumber: String?,
    limit: Int = 4,
): List<OpenQuickOrderSummary> {
    // A zero or negative limit gives an empty list even when a selected order exists.
    if (orders.isEmpty() || limit <= 0) return emptyList()
    val sorted = orders.sortedWith(
        compareByDescending<OpenQuickOrderSummary> { it.updatedAt }.thenByDescending { it.orderId },
    )
    // A null or unmatched selectedNumber leaves selected null, so the result is just the newest
    // limit orders.
    val selected = sorted.firstOrNull { it.quickOrderNumber == selectedNumber }
    return buildList {
        if (selected != null) add(selected)
        // The selected order is dropped by id so it is not listed twice, and only the slots left
        // after it are filled: with limit 4 and a selection, three more are taken.
        addAll(
            sorted
                .filterNot { selected != null && it.orderId == selected.orderId }
                .take(limit - size),
        )
    }
}

/**
 * Each bound is exclusive: 599.9 gives 2, 600 gives 3, and 1180 or more gives 5.
 */
fun quickOrderGridColumns(widthDp: Float): Int = when {
    widthDp < 600f -> 2
    widthDp < 900f -> 3
    widthDp < 1180f -> 4
    else -> 5
}
