package com.miriria.shared

/**
 * load() returns non-null AppConfig; only save() reports success or failure.
 */
interface PreferenceStore {
    fun load(): AppConfig
    fun save(config: AppConfig): Boolean
}
