/*
 * Signs in the operator chosen in the switch panel with the entered PIN; selected must be non-null
 * or the !! throws. Success dismisses the panel, while failure sets an error and clears busy.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

/**
 * 员工切换面板签到：验 PIN 后切换当前操作员。
 */
internal suspend fun operatorSwitchSignIn(
    currentOperatorState: CurrentOperatorState,
    onDismiss: () -> Unit,
    selected: MutableState<OperatorEntity?>,
    pin: MutableState<String>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    if (currentOperatorState.signIn(selected.value!!.id, pin.value)) {
        onDismiss()
    } else {
        error.value = "PIN 不正确"
        busy.value = false
    }
}
