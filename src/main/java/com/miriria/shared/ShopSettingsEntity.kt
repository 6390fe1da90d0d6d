/*
 * Holds one record of shop configuration: name, phone, business mode, membership and stored-value
 * switches, reservation protection time and receipt printer target, with id defaulting to 1 and
 * printer port to 9100.
 */
package com.miriria.shared

data class ShopSettingsEntity(
    val id: Int = 1,
    val shopName: String,
    val phoneNumber: String,
    val businessMode: String,
    val memberEnabled: Boolean,
    val memberDiscountPerMille: Int = 1000,
    val storedValueEnabled: Boolean = false,
    val reservationProtectionMinutes: Int = 30,
    val printerIp: String = "",
    val printerPort: Int = 9100,
    val autoPrint: Boolean = false,
    val kitchenPrintEnabled: Boolean = false
)
