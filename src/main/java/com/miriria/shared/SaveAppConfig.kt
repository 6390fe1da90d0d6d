/*
 * Saves the updated config to the repository first, then to the preference store.
 */
package com.miriria.shared

suspend fun saveAppConfig(
    repository: PosRepository,
    updatedConfig: AppConfig,
    preferenceStore: PreferenceStore
) {
    repository.saveConfig(updatedConfig)
    // Not reached if the repository save throws.
    preferenceStore.save(updatedConfig)
}
