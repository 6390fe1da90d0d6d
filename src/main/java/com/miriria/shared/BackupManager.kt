/*
 * Creates backups and checks bytes into a ValidatedBackup, which preparePendingRestore takes to
 * stage a restore.
 */
package com.miriria.shared

interface BackupManager {
    suspend fun createPortableBackup(): PortableBackup
    suspend fun validatePortableBackup(bytes: ByteArray): ValidatedBackup
    /**
     * By default the recovery key is ignored and plain validation runs.
     */
    suspend fun validatePortableBackupWithRecoveryKey(
        bytes: ByteArray,
        recoveryKey: String
    ): ValidatedBackup = validatePortableBackup(bytes)
    suspend fun preparePendingRestore(backup: ValidatedBackup): RestorePreparedInfo
}
