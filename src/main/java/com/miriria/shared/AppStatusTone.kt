/*
 * Five status tones: neutral, primary, success, warning and danger.
 */
package com.miriria.shared

enum class AppStatusTone {
    NEUTRAL,
    PRIMARY,
    SUCCESS,
    WARNING,
    DANGER,
}
