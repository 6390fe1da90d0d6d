/*
 * Deletes a category by its id and turns the outcome into a dialog message. Every repository
 * result has its own title and text, so a success always replaces the message.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun deleteCategoryAction(
    repository: PosRepository,
    entity: DishCategoryEntity,
    uiMessage: MutableState<UiMessage?>,
) {
    runCatching { repository.deleteCategory(entity.id) }
        .onSuccess { result ->
            uiMessage.value = when (result) {
                CategoryDeleteResult.DELETED -> UiMessage("操作成功", "分类已删除。")
                CategoryDeleteResult.HAS_DISHES -> UiMessage(
                    "无法删除",
                    "该分类下还有商品，请先修改或删除这些商品。",
                )

                CategoryDeleteResult.NOT_FOUND -> UiMessage("操作失败", "分类不存在或已被删除。")
            }
        }
        .onFailure { throwable ->
            // A cancelled owner authorization is not reported to the user
            if (throwable !is OwnerAuthorizationCancelledException) {
                // Uses a fixed text when the exception has no message.
                uiMessage.value = UiMessage("操作失败", throwable.message ?: "分类删除失败。")
            }
        }
}
