/*
 * Lists the two business modes, each with a Chinese display label.
 */
package com.miriria.shared

enum class BusinessMode(val displayName: String) {
    DINE_IN("桌台模式"),
    FAST_FOOD("快速单模式")
}
