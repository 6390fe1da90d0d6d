/*
 * Implements OwnerOperationLogger with a record that discards every record.
 */
package com.miriria.shared

object NoOpOwnerOperationLogger : OwnerOperationLogger {
    override suspend fun record(record: OwnerOperationRecord) = Unit
}
