/*
 * Adapts the coordinator's submit call into a no-argument function for use as a callback.
 */
package com.miriria.shared

internal class SubmitPinAction(private val coordinator: OwnerAuthorizationCoordinator) : () -> Unit {
    override fun invoke() = coordinator.submit()
}
