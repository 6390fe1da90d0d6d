/*
 * Lists license states, including not yet started, expired and device time anomaly.
 */
package com.miriria.shared

enum class LicenseMode {
    NOT_STARTED, TRIAL, LIMITED, PERMANENT, EXPIRED, TIME_ANOMALY
}
