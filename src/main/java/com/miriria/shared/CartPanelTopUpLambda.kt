package com.miriria.shared

import androidx.compose.runtime.MutableState

/** Loads the member to top up and reports a message when it is missing or loading fails. */
internal class CartPanelTopUpLambda(
    private val memberRepository: MemberRepository,
    private val memberId: Long,
    private val topUpMember: MutableState<MemberListItem?>,
    private val topUpMessage: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // A failed lookup never propagates. Both a null result and an exception end as a message
        // for the cashier.
        runCatching { memberRepository.getMemberListItem(memberId) }
            .onSuccess { loaded ->
                if (loaded != null) {
                    // Only a found member overwrites topUpMember; otherwise it keeps its previous
                    // value.
                    topUpMember.value = loaded
                } else {
                    topUpMessage.value = "未找到该会员，请重新选择会员。"
                }
            }.onFailure { error ->
                topUpMessage.value = error.message ?: "获取会员信息失败。"
            }
    }
}
