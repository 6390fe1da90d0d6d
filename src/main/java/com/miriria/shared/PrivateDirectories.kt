/*
 * Holds seven directory File handles so they can be passed together as one value.
 */
package com.miriria.shared

import java.io.File

internal data class PrivateDirectories(
    val root: File,
    val work: File,
    val validation: File,
    val recovery: File,
    val staging: File,
    val rollback: File,
    val failed: File
)
