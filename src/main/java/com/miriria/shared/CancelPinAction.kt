/*
 * Adapts the coordinator's cancel call into a plain no-argument function that can be passed as a
 * callback.
 */
package com.miriria.shared

internal class CancelPinAction(private val coordinator: OwnerAuthorizationCoordinator) : () -> Unit {
    override fun invoke() = coordinator.cancel()
}
