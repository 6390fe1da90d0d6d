/*
 * Suspending contract that accepts one owner operation record per call.
 */
package com.miriria.shared

interface OwnerOperationLogger {
    suspend fun record(record: OwnerOperationRecord)
}
