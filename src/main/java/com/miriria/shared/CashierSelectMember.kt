/*
 * Links a member to the current table or quick order through the repository, passing the shop's
 * per-mille member discount and the selected quick order number.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun selectMemberForCashier(
    repository: OrderRepository,
    type: OrderServiceType,
    entity: DiningTableEntity?,
    member: MemberEntity,
    shopSettings: ShopSettingsEntity,
    selectedQuickOrderNumber: MutableState<String?>,
    showMemberPicker: MutableState<Boolean>,
    notice: MutableState<String>
) {
    runCatching {
        repository.selectMember(
            type,
            entity?.id,
            member,
            shopSettings.memberDiscountPerMille,
            selectedQuickOrderNumber.value
        )
    }.onSuccess {
        // The picker closes only on success, so after a failure it stays open next to the error
        // notice.
        showMemberPicker.value = false
    }.onFailure {
        notice.value = it.message ?: "选择会员失败。"
    }
}
