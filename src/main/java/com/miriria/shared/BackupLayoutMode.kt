/*
 * Chooses among phone, tablet and desktop layouts.
 */
package com.miriria.shared

enum class BackupLayoutMode {
    PHONE,
    TABLET,
    DESKTOP
}
