/*
 * Gates sensitive operations behind an owner PIN and returns how each request was settled.
 * authorize first checks the operator's role and whether an owner key is configured, and reuses a
 * valid session unless the operation forces a fresh PIN. Otherwise it takes the mutex, publishes a
 * prompt on a StateFlow and suspends on a CompletableDeferred. The UI edits that prompt through
 * updatePin and completes the deferred through submit or cancel. The mutex keeps one prompt and
 * one pending deferred at a time.
 */
package com.miriria.shared

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OwnerAuthorizationCoordinator(
    private val service: OwnerSecurityService,
    private val currentOperatorState: CurrentOperatorState,
) : SensitiveActionGateway {
    /**
     * Serializes prompts so that only one caller at a time owns pending and _prompt; later callers
     * queue here.
     */
    private val mutex = Mutex()
    /**
     * Non-null only while a caller is suspended in promptAndAwait; when it is null, submit and
     * cancel cannot complete anything.
     */
    private var pending: CompletableDeferred<OwnerAuthorizationResult>? = null

    /**
     * Null means no dialog should be shown; the UI watches the read-only prompt view.
     */
    private val _prompt = MutableStateFlow<OwnerVerificationPrompt?>(null)
    val prompt: StateFlow<OwnerVerificationPrompt?> = _prompt

    override suspend fun authorize(operation: SensitiveOperation): OwnerAuthorizationResult {
        // The role is read once, at call time.
        val currentOperator = currentOperatorState.current.value
        // Cashiers need owner approval for forbidden operations and fail outright without an owner key.
        if (currentOperator.role == OperatorRole.CASHIER && operation in CASHIER_FORBIDDEN_OPERATIONS) {
            if (!service.status.value.configured) {
                return OwnerAuthorizationResult.Failed("\u8be5\u64cd\u4f5c\u9700\u8001\u677f\u6388\u6743\uff0c\u4f46\u672c\u673a\u5c1a\u672a\u8bbe\u7f6e\u8001\u677f\u5bc6\u94a5\u3002")
            }
            if (!operation.forceFreshPin && service.hasValidSession()) {
                return OwnerAuthorizationResult.Success(
                    OwnerAuthorizationEvidence(
                        verifiedByPin = true,
                        usedRecoveryCode = false,
                    ),
                )
            }

            return mutex.withLock {
                promptAndAwait(operation)
            }
        }
        // Without a key, requests outside the cashier gate succeed with verifiedByPin false, so
        // callers can tell that no PIN was checked.
        if (!service.status.value.configured) {
            return OwnerAuthorizationResult.Success(
                OwnerAuthorizationEvidence(
                    verifiedByPin = false,
                    usedRecoveryCode = false,
                ),
            )
        }
        if (!operation.forceFreshPin && service.hasValidSession()) {
            return OwnerAuthorizationResult.Success(
                OwnerAuthorizationEvidence(
                    verifiedByPin = true,
                    usedRecoveryCode = false,
                ),
            )
        }

        return mutex.withLock {
            promptAndAwait(operation)
        }
    }

    private suspend fun promptAndAwait(operation: SensitiveOperation): OwnerAuthorizationResult {
        // Checked again after taking the lock, so a session that became valid while this caller
        // waited is reused instead of prompting again.
        if (!operation.forceFreshPin && service.hasValidSession()) {
            return OwnerAuthorizationResult.Success(
                OwnerAuthorizationEvidence(
                    verifiedByPin = true,
                    usedRecoveryCode = false,
                ),
            )
        }

        // The deferred is stored before the prompt is published, so a submit triggered by that
        // prompt finds it in place.
        val deferred = CompletableDeferred<OwnerAuthorizationResult>()
        pending = deferred
        _prompt.value = OwnerVerificationPrompt(operation = operation)
        return try {
            deferred.await()
        } finally {
            // Runs on completion and also when the awaiting coroutine is cancelled, so the dialog
            // never outlives its caller.
            pending = null
            _prompt.value = null
        }
    }

    fun updatePin(value: String) {
        // Keeps only digits and at most six of them, for example "12a3-4567" becomes "123456";
        // with no prompt, the value stays null.
        _prompt.value = _prompt.value?.copy(
            pin = value.filter(Char::isDigit).take(6),
            errorMessage = null,
        )
    }

    fun submit() {
        val current = _prompt.value ?: return
        // Stops a second submit while a verification is running.
        if (current.busy) {
            return
        }
        _prompt.value = current.copy(busy = true, errorMessage = null)
        when (val result = service.verifyPin(
            pin = current.pin,
            forceFresh = current.operation.forceFreshPin,
        )) {
            OwnerVerifyResult.Success -> {
                // The prompt stays busy here; the awaiting caller's finally clears it.
                pending?.complete(
                    OwnerAuthorizationResult.Success(
                        OwnerAuthorizationEvidence(
                            verifiedByPin = true,
                            usedRecoveryCode = false,
                        ),
                    ),
                )
            }

            is OwnerVerifyResult.Invalid -> {
                // On failure the dialog stays open with its PIN and busy is cleared, so the user
                // can retry.
                _prompt.value = current.copy(busy = false, errorMessage = result.message)
            }

            is OwnerVerifyResult.Locked -> {
                // The lockout message includes the remaining seconds from the service.
                _prompt.value = current.copy(
                    busy = false,
                    errorMessage = "\u8f93\u5165\u9519\u8bef\u6b21\u6570\u8fc7\u591a\uff0c\u8bf7\u5728${result.remainingSeconds}\u79d2\u540e\u91cd\u8bd5\u3002",
                )
            }

            is OwnerVerifyResult.Error -> {
                _prompt.value = current.copy(busy = false, errorMessage = result.message)
            }
        }
    }

    fun cancel() {
        // Does nothing if no request is waiting or the deferred is already completed.
        pending?.complete(OwnerAuthorizationResult.Cancelled)
    }
}
