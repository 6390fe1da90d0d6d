/*
 * Builds a callback that takes failure text and passes it, along with the captured busy, error and
 * message states, to showFailure.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

/**
 * 返回一个把失败文本连同这些状态交给 showFailure 处理的回调。
 */
internal fun backupFailureHandler(
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    message: MutableState<String?>
): (String) -> Unit {
    return { text ->
        showFailure(
            busy = busy,
            error = error,
            message = message,
            text = text
        )
    }
}
