package com.miriria.shared

/**
 * load() returns null until a config has been saved; save() reports success or failure.
 */
interface PreferenceStore {
    fun load(): AppConfig?
    fun save(config: AppConfig): Boolean
}
