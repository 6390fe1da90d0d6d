/*
 * Abstracts the clock so licence logic can be given any current time.
 */
package com.miriria.shared

/** 时间戳提供者（毫秒） */
fun interface LicenseTimeProvider {
    fun nowMillis(): Long
}
