package com.miriria.shared

/** 便携备份的一次导出结果。 */
data class PortableBackup(
    val suggestedFileName: String,
    val bytes: ByteArray,
    val manifest: BackupManifest
)
