/*
 * Width breakpoints in dp and phone-only sizing constants, with helpers that sort an available
 * width into a window class. The sizing helpers return a phone dimension only when compact and 0
 * otherwise.
 */
package com.miriria.shared

const val PHONE_LAYOUT_BREAKPOINT_DP = 600f

const val TABLET_LAYOUT_BREAKPOINT_DP = 900f
const val PHONE_DISH_COLUMNS = 2
const val PHONE_CONTENT_HORIZONTAL_PADDING_DP = 16
const val PHONE_BOTTOM_SAFE_SPACER_DP = 32
const val PHONE_BOTTOM_NAVIGATION_HEIGHT_DP = 68
const val PHONE_SINGLE_LINE_INPUT_MIN_HEIGHT_DP = 52
const val PHONE_MULTILINE_INPUT_MIN_HEIGHT_DP = 72
const val PHONE_MULTILINE_INPUT_MAX_HEIGHT_DP = 88

/**
 * The wider bound is tested first: 950 dp gives DESKTOP, 700 dp gives TABLET and 599.5 dp gives
 * PHONE.
 */
fun appWindowClass(availableWidthDp: Float): AppWindowClass = when {
    availableWidthDp >= TABLET_LAYOUT_BREAKPOINT_DP -> AppWindowClass.DESKTOP
    availableWidthDp >= PHONE_LAYOUT_BREAKPOINT_DP -> AppWindowClass.TABLET
    else -> AppWindowClass.PHONE
}

/**
 * Uses the same 600 dp bound as appWindowClass, so it is true exactly when that returns PHONE.
 */
fun usesPhoneLayout(availableWidthDp: Float): Boolean =
    availableWidthDp < PHONE_LAYOUT_BREAKPOINT_DP

/**
 * Returns 0 instead of a column count when not compact.
 */
fun phoneDishColumnCount(compact: Boolean): Int = if (compact) PHONE_DISH_COLUMNS else 0

fun phoneBottomSafeSpacerDp(compact: Boolean): Int =
    if (compact) PHONE_BOTTOM_SAFE_SPACER_DP else 0

fun phoneSingleLineInputMinHeightDp(compact: Boolean): Int =
    if (compact) PHONE_SINGLE_LINE_INPUT_MIN_HEIGHT_DP else 0

fun phoneMultilineInputMinHeightDp(compact: Boolean): Int =
    if (compact) PHONE_MULTILINE_INPUT_MIN_HEIGHT_DP else 0
