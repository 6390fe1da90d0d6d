/*
 * Lists the three license kinds, each with a Chinese display label.
 */
package com.miriria.shared

enum class LicenseKind(val displayName: String) {
    TRIAL("试用授权"),
    LIMITED("到期授权"),
    PERMANENT("永久授权"),
}
