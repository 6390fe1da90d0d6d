/*
 * Stores AppConfig in a private SharedPreferences file. save writes every field plus a configured
 * flag, and load returns null until that flag has been written.
 */
package com.miriria.android

import android.content.Context
import android.content.SharedPreferences
import com.miriria.shared.AppConfig
import com.miriria.shared.BusinessMode
import com.miriria.shared.PreferenceStore

internal class AndroidPreferenceStore(context: Context) : PreferenceStore {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("restaurant_pos_preferences", Context.MODE_PRIVATE)

    override fun load(): AppConfig? {
        if (!preferences.getBoolean(KEY_CONFIGURED, false)) return null
        return AppConfig(
            businessMode = runCatching {
                // An unknown stored name makes valueOf throw, and the result falls back to
                // DINE_IN.
                BusinessMode.valueOf(preferences.getString(KEY_MODE, BusinessMode.DINE_IN.name).orEmpty())
            }.getOrDefault(BusinessMode.DINE_IN),
            memberEnabled = preferences.getBoolean(KEY_MEMBER_ENABLED, false),
            storedValueEnabled = preferences.getBoolean(KEY_STORED_VALUE_ENABLED, false),
        )
    }

    /**
     * commit writes synchronously and returns whether the write succeeded, and that result is
     * passed to the caller.
     */
    override fun save(config: AppConfig): Boolean = preferences.edit()
        .putBoolean(KEY_CONFIGURED, true)
        .putString(KEY_MODE, config.businessMode.name)
        .putBoolean(KEY_MEMBER_ENABLED, config.memberEnabled)
        .putBoolean(KEY_STORED_VALUE_ENABLED, config.storedValueEnabled)
        .commit()

    private companion object {
        // Only save sets this key, and load treats its absence as never configured.
        const val KEY_CONFIGURED = "configured"
        const val KEY_MODE = "business_mode"
        const val KEY_MEMBER_ENABLED = "member_enabled"
        const val KEY_STORED_VALUE_ENABLED = "stored_value_enabled"
    }
}
