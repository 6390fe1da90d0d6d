/*
 * Returns a callback that forwards each chosen page, with the captured state holders, to
 * selectHomePage.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

fun homePageSelector(
    page: MutableState<MainPage>,
    settingsSection: MutableState<SettingsSection>,
    cashierTargetTableId: MutableState<Long?>,
): (MainPage) -> Unit = { p ->
    selectHomePage(page, settingsSection, cashierTargetTableId, p)
}
