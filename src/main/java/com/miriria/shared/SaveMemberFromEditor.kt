/*
 * Saves the editor fields through the repository, then passes the stored entity to onSaved or
 * writes the failure text and clears saving.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

/** 保存编辑器中的会员；成功回调 [onSaved]，失败写入错误并结束保存状态。 */
internal suspend fun saveMemberFromEditor(
    repository: MemberRepository,
    existing: MemberEntity?,
    name: MutableState<String>,
    phone: MutableState<String>,
    birthday: MutableState<String>,
    notes: MutableState<String>,
    onSaved: (MemberEntity) -> Unit,
    error: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    runCatching {
        repository.save(existing, name.value, phone.value, birthday.value, notes.value)
    }.onSuccess(onSaved).onFailure { exception ->
        error.value = exception.message ?: "会员保存失败，请稍后重试。"
        // saving is reset only on failure; success leaves it unchanged here.
        saving.value = false
    }
}
