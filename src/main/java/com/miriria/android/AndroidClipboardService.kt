/*
 * Copies text to the system clipboard as a plain-text clip with a fixed label, and returns false
 * instead of throwing if getting the service or setting the clip fails.
 */
package com.miriria.android

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.miriria.shared.ClipboardService

internal class AndroidClipboardService(private val context: Context) : ClipboardService {
    override fun copy(text: String): Boolean = runCatching {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText("设备识别码", text))
        true
    }.getOrDefault(false)
}
