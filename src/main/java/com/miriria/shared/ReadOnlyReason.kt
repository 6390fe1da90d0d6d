/*
 * Five reason codes for read-only mode, from clock anomaly to trial order limit.
 */
package com.miriria.shared

enum class ReadOnlyReason {
    TIME_ANOMALY,
    TRIAL_EXPIRED,
    LICENSE_INVALID,
    VERSION_UNSUPPORTED,
    TRIAL_ORDER_LIMIT_REACHED,
}
