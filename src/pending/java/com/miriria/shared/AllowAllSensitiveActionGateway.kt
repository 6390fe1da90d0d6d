package com.miriria.shared

object AllowAllSensitiveActionGateway : SensitiveActionGateway {
    /**
     * Always succeeds, and the evidence records that no owner prompt was shown.
     */
    override suspend fun authorize(
        operation: SensitiveOperation,
    ): OwnerAuthorizationResult.Success =
        OwnerAuthorizationResult.Success(
            OwnerAuthorizationEvidence(
                ownerPromptShown = false,
            ),
        )
}
