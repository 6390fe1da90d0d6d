package com.miriria.shared

/**
 * Lets coordinator.submit be passed wherever a () -> Unit callback is expected.
 */
private class SubmitPinAction(private val coordinator: OwnerAuthorizationCoordinator) : () -> Unit {
    override fun invoke() = coordinator.submit()
}
