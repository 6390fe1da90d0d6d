/*
 * Three window classes, declared in the order phone, tablet, desktop.
 */
package com.miriria.shared

enum class AppWindowClass {
    PHONE,
    TABLET,
    DESKTOP,
}
