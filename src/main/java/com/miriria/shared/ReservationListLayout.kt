/*
 * Names the three layouts a reservation list can be shown in.
 */
package com.miriria.shared

enum class ReservationListLayout {
    PHONE,
    TABLET,
    DESKTOP
}
