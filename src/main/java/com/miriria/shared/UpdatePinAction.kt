/*
 * Adapts the coordinator's updatePin call into a one-string function for use as an input callback.
 */
package com.miriria.shared

internal class UpdatePinAction(private val coordinator: OwnerAuthorizationCoordinator) : (String) -> Unit {
    override fun invoke(pin: String) = coordinator.updatePin(pin)
}
