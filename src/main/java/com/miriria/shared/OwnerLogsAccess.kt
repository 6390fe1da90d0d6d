/*
 * Asks the coordinator to authorize viewing owner logs and writes the outcome into the two Compose
 * states.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

internal suspend fun requestOwnerLogsAccess(
    coordinator: OwnerAuthorizationCoordinator,
    showLogs: MutableState<Boolean>,
    feedback: MutableState<String>,
) {
    when (coordinator.authorize(SensitiveOperation.VIEW_OWNER_LOGS)) {
        is OwnerAuthorizationResult.Success -> showLogs.value = true
        is OwnerAuthorizationResult.Failed -> feedback.value = "暂时无法完成老板验证。"
        // A cancelled prompt leaves both states unchanged, so no message appears.
        OwnerAuthorizationResult.Cancelled -> { Unit }
    }
}
