/*
 * Suspending gate returning an owner authorization result per sensitive operation.
 */
package com.miriria.shared

interface SensitiveActionGateway {
    suspend fun authorize(operation: SensitiveOperation): OwnerAuthorizationResult
}
