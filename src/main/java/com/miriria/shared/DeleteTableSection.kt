package com.miriria.shared

import androidx.compose.runtime.MutableState

suspend fun deleteTableSection(
    repository: PosRepository,
    section: TableSectionEntity,
    uiMessageState: MutableState<UiMessage?>
) {
    // Failures are shown here rather than thrown, unlike dish and table deletes.
    // Exhaustive when: a new result value won't compile until it gets a message.
    uiMessageState.value = when (repository.deleteTableSection(section.id)) {
        TableSectionDeleteResult.DELETED -> UiMessage("操作成功", "分区已删除。")
        TableSectionDeleteResult.HAS_TABLES -> UiMessage("无法删除", "该分区还有桌台，请先移动桌台。")
        TableSectionDeleteResult.DEFAULT_SECTION -> UiMessage("无法删除", "默认分区“大厅”不能删除。")
        TableSectionDeleteResult.NOT_FOUND -> UiMessage("操作失败", "分区不存在或已删除。")
    }
}
