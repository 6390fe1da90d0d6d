/*
 * Returns a callback passing each chosen page and the captured state holders to selectHomePage.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

fun homePageSelectorNested(
    page: MutableState<MainPage>,
    settingsSection: MutableState<SettingsSection>,
    cashierTargetTableId: MutableState<Long?>,
): (MainPage) -> Unit = { p ->
    selectHomePage(page, settingsSection, cashierTargetTableId, p)
}
