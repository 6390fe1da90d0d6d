/*
 * Three layout modes, for phone, tablet and desktop screens.
 */
package com.miriria.shared

enum class OwnerLogLayoutMode {
    PHONE,
    TABLET,
    DESKTOP
}
