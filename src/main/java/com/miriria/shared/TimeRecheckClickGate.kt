/*
 * tryStart claims the gate only when it is idle, and callers must call finish to release it.
 */
package com.miriria.shared

/** 校时复核重入门：同一时刻只允许一次复核执行。 */
class TimeRecheckClickGate {
    var isChecking: Boolean = false
        private set

    fun tryStart(): Boolean {
        if (isChecking) return false
        isChecking = true
        return true
    }

    fun finish() {
        isChecking = false
    }
}
