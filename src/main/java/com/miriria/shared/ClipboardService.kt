package com.miriria.shared

/**
 * 平台无关的剪贴板接口。
 */
interface ClipboardService {
    /**
     * 将 [text] 写入系统剪贴板。
     */
    fun copy(text: String): Boolean
}
