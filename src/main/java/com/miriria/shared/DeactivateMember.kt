/*
 * Deactivates a member via the repository, and reports any failure except a cancelled owner
 * authorization into message.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

/** 停用会员；店主取消授权时不提示。 */
internal suspend fun deactivateMember(
    repository: MemberRepository,
    item: MemberListItem,
    message: MutableState<String?>,
) {
    runCatching { repository.setActive(item.toEntity(), false) }
        .onFailure { error ->
            if (error is OwnerAuthorizationCancelledException) return@onFailure
            // Uses a fixed text when the exception carries no message.
            message.value = error.message ?: "会员停用失败。"
        }
}
