/*
 * Imports a preset's categories and products through the repository, saves the preset key as app
 * metadata, and reports the outcome through Compose state holders. Thrown errors become a failure
 * message, while success builds a summary from the returned counts. Message and tone are copied
 * into the dialog state, and the importing flag clears on either path.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState

internal suspend fun importIndustryTemplate(
    repository: PosRepository,
    preset: IndustryPreset,
    clearEmpty: Boolean,
    selectedKey: MutableState<String?>,
    message: MutableState<String>,
    messageTone: MutableState<AppStatusTone>,
    resultDialogMessage: MutableState<String?>,
    resultDialogTone: MutableState<AppStatusTone>,
    isImporting: MutableState<Boolean>,
) {
    val importResult = runCatching {
        val categoryResult = repository.importCategories(preset.categories, clearEmpty)
        val importedProducts = repository.importIndustryProducts(preset)
        repository.setAppMeta("industry_template", preset.key)
        // Set only after all three repository calls return, so a failure keeps the previous
        // selection.
        selectedKey.value = preset.key
        buildString {
            // Example: cleared 2, added 0 and products 3 give the cleanup note, the all-present
            // category note and the product count.
            if (categoryResult.cleared > 0) {
                append("已清理 ").append(categoryResult.cleared).append(" 个空分类；")
            }
            if (categoryResult.added > 0) {
                append("已置顶导入 ").append(categoryResult.added).append(" 个新分类（重复分类自动跳过）。")
            } else {
                append("预设分类已全部存在，未新增分类（已置顶到最前）。")
            }
            if (importedProducts > 0) {
                append("已导入 ").append(importedProducts).append(" 个预设商品（带价格）。")
            } else {
                append("预设商品已全部存在，未重复导入。")
            }
        }
    }
    message.value = importResult.fold(
        onSuccess = { it },
        onFailure = { throwable -> "导入失败：${throwable.message ?: "未知错误"}" },
    )
    messageTone.value = if (importResult.isSuccess) AppStatusTone.SUCCESS else AppStatusTone.DANGER
    resultDialogMessage.value = message.value
    resultDialogTone.value = messageTone.value
    isImporting.value = false
}
