/*
 * Feature settings: a business mode, member support, and stored value, which defaults to off.
 */
package com.miriria.shared

data class AppConfig(
    val businessMode: BusinessMode,
    val memberEnabled: Boolean,
    val storedValueEnabled: Boolean = false,
)
