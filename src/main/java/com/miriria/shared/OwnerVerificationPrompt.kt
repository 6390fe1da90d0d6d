package com.miriria.shared

/** State of the owner PIN prompt for a sensitive operation. */
data class OwnerVerificationPrompt(
    val operation: SensitiveOperation,
    val pin: String = "",
    val errorMessage: String? = null,
    val busy: Boolean = false,
)
