package com.miriria.shared

/**
 * One key/value row of app_metadata; the key is the primary key.
 */
data class AppMetadataEntity(
    val key: String,
    val value: String,
)
