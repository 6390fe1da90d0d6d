/*
 * Holds the backup limits and the format and schema version numbers, plus helpers that pick a
 * layout mode from a screen width and map an expense operation code to a message.
 */
package com.miriria.shared

const val BACKUP_FORMAT_VERSION = 2
const val CURRENT_DATABASE_SCHEMA_VERSION = 19
const val MAX_BACKUP_ARCHIVE_BYTES = 160L * 1024L * 1024L
const val MAX_BACKUP_DATABASE_BYTES = 128L * 1024L * 1024L
const val MAX_BACKUP_MANIFEST_BYTES = 64L * 1024L
const val MAX_BACKUP_LICENSE_STATE_BYTES = 256L * 1024L

/**
 * The larger breakpoint is checked first, so any width at or above it yields DESKTOP.
 */
fun backupLayoutMode(widthDp: Float): BackupLayoutMode =
    when {
        widthDp >= TABLET_LAYOUT_BREAKPOINT_DP -> BackupLayoutMode.DESKTOP
        widthDp >= PHONE_LAYOUT_BREAKPOINT_DP -> BackupLayoutMode.TABLET
        else -> BackupLayoutMode.PHONE
    }

fun expenseOperationMessage(operation: String): String? = when (operation) {
    "created" -> "支出已保存。"
    "updated" -> "支出已修改。"
    "deleted" -> "支出已删除。"
    else -> null
}
