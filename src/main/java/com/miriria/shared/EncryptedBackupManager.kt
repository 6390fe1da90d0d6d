/*
 * Wraps another BackupManager so backups leave it encrypted and are decrypted before the wrapped
 * manager validates them. Creation encrypts with the local key alone, or in the Rpe2 form when a
 * recovery public key is supplied. Validation picks its decryption by detecting the format. The
 * local key is shared by all calls.
 */
package com.miriria.shared

import java.io.File

class EncryptedBackupManager(
    private val delegate: BackupManager,
    keyDir: File,
    private val recoveryPublicKeyProvider: () -> String? = { null },
) : BackupManager {
    // Loaded or created from keyDir on first access, so construction does not touch keyDir.
    private val key by lazy { BackupCrypto.loadOrCreateKey(keyDir) }

    override suspend fun createPortableBackup(): PortableBackup {
        val backup = delegate.createPortableBackup()
        // A null or whitespace-only provider result falls back to plain local-key encryption.
        val recoveryPublicKey = recoveryPublicKeyProvider()?.trim()?.takeIf { it.isNotBlank() }
        val bytes =
            if (recoveryPublicKey != null) {
                // Decode the recovery key before touching the local key.
                val publicKey = BackupCrypto.decodeRecoveryPublicKey(recoveryPublicKey)
                BackupCrypto.createRpe2(backup.bytes, key, publicKey)
            } else {
                BackupCrypto.encrypt(backup.bytes, key)
            }
        // Only the bytes are replaced; every other field from the delegate's backup is kept.
        return backup.copy(bytes = bytes)
    }

    override suspend fun validatePortableBackup(bytes: ByteArray): ValidatedBackup {
        val decrypted =
            if (BackupCrypto.isRpe2(bytes)) {
                BackupCrypto.decryptRpe2WithLocalKey(bytes, key)
            } else {
                BackupCrypto.decrypt(bytes, key)
            }
        return delegate.validatePortableBackup(decrypted)
    }

    override suspend fun validatePortableBackupWithRecoveryKey(
        bytes: ByteArray,
        recoveryKey: String,
    ): ValidatedBackup {
        // Non-Rpe2 input fails here with IllegalArgumentException before any decryption is tried.
        require(BackupCrypto.isRpe2(bytes)) { "这份备份是旧格式，不需要恢复密钥，可直接在本机恢复。" }
        return delegate.validatePortableBackup(BackupCrypto.decryptRpe2WithRecoveryKey(bytes, recoveryKey))
    }

    // Passed straight through with no crypto step.
    override suspend fun preparePendingRestore(backup: ValidatedBackup): RestorePreparedInfo =
        delegate.preparePendingRestore(backup)
}
