/*
 * Models startup as one of four states, where only Ready carries shop settings and an optional
 * setup notice, and Failed carries a message.
 */
package com.miriria.shared

sealed interface StartupState {
    data object Loading : StartupState
    data object NeedsSetup : StartupState
    data class Ready(
        val shopSettings: ShopSettingsEntity,
        val setupNotice: String? = null
    ) : StartupState

    data class Failed(val message: String) : StartupState
}
