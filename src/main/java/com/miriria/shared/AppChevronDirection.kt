/*
 * Horizontal chevron direction, which is either left or right.
 */
package com.miriria.shared

enum class AppChevronDirection {
    LEFT,
    RIGHT,
}
