/*
 * Four named layouts for a reservation's basic fields, with no behaviour attached.
 */
package com.miriria.shared

enum class ReservationBasicFieldLayout {
    WIDE_TWO_ROWS,
    PHONE_DENSE_TWO_ROWS,
    PHONE_MIXED,
    STACKED
}
