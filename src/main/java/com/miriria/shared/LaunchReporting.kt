package com.miriria.shared

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches [block]; a failure becomes [message], except a cancelled owner authorization, which is
 * not reported. The settings, combo and queue pages run their actions this way.
 */
internal fun CoroutineScope.launchReporting(message: MutableState<UiMessage?>, block: suspend () -> Unit) {
    launch {
        runCatching { block() }.onFailure { error ->
            if (error is CancellationException) throw error
            if (error !is OwnerAuthorizationCancelledException) message.value = UiMessage("操作失败", error.message ?: "操作失败，请稍后重试。")
        }
    }
}

/** Shows [message] until it is acknowledged. */
@Composable
internal fun UiMessageDialog(message: MutableState<UiMessage?>) {
    val current = message.value ?: return
    AlertDialog(
        onDismissRequest = { message.value = null },
        confirmButton = { TextButton(onClick = { message.value = null }, content = ComposableSingletonsMemberScreens.gotIt) },
        title = { Text(current.title, fontWeight = FontWeight.Bold) },
        text = { Text(current.message) },
    )
}
