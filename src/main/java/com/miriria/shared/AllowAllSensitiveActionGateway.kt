package com.miriria.shared

object AllowAllSensitiveActionGateway : SensitiveActionGateway {
    /**
     * Always succeeds, and the evidence records that no PIN was verified.
     */
    override suspend fun authorize(
        operation: SensitiveOperation,
    ): OwnerAuthorizationResult.Success =
        OwnerAuthorizationResult.Success(
            OwnerAuthorizationEvidence(
                verifiedByPin = false,
            ),
        )
}
