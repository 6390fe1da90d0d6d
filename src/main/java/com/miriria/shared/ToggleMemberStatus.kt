/*
 * Flips a member's active flag, and reports any failure except a cancelled owner authorization
 * into message.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

/** 切换会员启用状态；店主取消授权时不提示。 */
internal suspend fun toggleMemberStatus(
    repository: MemberRepository,
    item: MemberListItem,
    message: MutableState<String?>,
) {
    // The target state is the inverse of item.isActive as shown in the list.
    runCatching { repository.setActive(item.toEntity(), !item.isActive) }
        .onFailure { error ->
            if (error is OwnerAuthorizationCancelledException) return@onFailure
            message.value = error.message ?: "会员状态更新失败。"
        }
}
