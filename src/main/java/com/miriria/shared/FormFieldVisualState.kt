/*
 * Visual states a form field can show: normal, focused or error.
 */
package com.miriria.shared

enum class FormFieldVisualState {
    NORMAL,
    FOCUSED,
    ERROR
}
