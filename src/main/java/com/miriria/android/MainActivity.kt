/*
 * Wires the app's services in onCreate and hands them to the shared Compose UI. The license
 * service is built before the database so that its write permission can decide whether startup may
 * restore. The backup stack is layered: AutoBackupManager delegates to EncryptedBackupManager,
 * which delegates to JvmBackupManager. State files live under the app's private files directory,
 * while keys and automatic backups sit beside the database.
 */
package com.miriria.android

import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.miriria.shared.AutoBackupManager
import com.miriria.shared.EncryptedBackupManager
import com.miriria.shared.JvmBackupManager
import com.miriria.shared.JvmLicenseService
import com.miriria.shared.JvmOwnerSecurityService
import com.miriria.shared.LicenseBusinessWriteGuard
import com.miriria.shared.MiriRiaApp
import java.io.File

class MainActivity : ComponentActivity() {
    /**
     * These are property initializers so their result launchers register before the activity
     * starts.
     */
    private val backupFilePicker = AndroidBackupFilePicker(this)
    private val reportFileSaver = AndroidReportFileSaver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = applicationContext
        val preferenceStore = AndroidPreferenceStore(context)
        val databasePath = context.getDatabasePath("restaurant-pos.db")
        val backupDirectory = File(context.filesDir, "backup-system")
        val licenseFile = File(context.filesDir, "license/license-state.properties")
        val recoveryKeyFile = File(context.filesDir, "license/recovery-public-key.pem")
        val androidId = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID,
        )
        // With no ANDROID_ID the code becomes "AND|android-unknown"; otherwise it is "AND|"
        // followed by the id.
        val machineCode = "AND|${androidId ?: "android-unknown"}"
        val licenseService = JvmLicenseService(
            stateFile = licenseFile,
            stablePlatformId = machineCode,
            recoveryPublicKeyFile = recoveryKeyFile,
        )
        val ownerSecurityService = JvmOwnerSecurityService(
            stateFile = File(context.filesDir, "security/owner-security.properties"),
        )
        // canRestore comes from a fresh license refresh, so a license that cannot write also
        // blocks restoring at startup; the result supplies the opened database and restoreResult
        // for the UI.
        val startup = AndroidDatabaseProvider.get(
            context = context,
            databaseFile = databasePath,
            backupRoot = backupDirectory,
            canRestore = licenseService.refresh().canWrite,
        )
        val baseBackupManager = JvmBackupManager(
            databasePath = databasePath.absolutePath,
            privateRootPath = backupDirectory.absolutePath,
            sourcePlatform = "Android",
            appVersion = "1.32.0",
            writeGuard = LicenseBusinessWriteGuard(licenseService),
            licenseStatePath = licenseFile.absolutePath,
        )
        // requireNotNull throws IllegalArgumentException with this message if the path has no
        // parent, before any backup manager is built.
        val databaseDirectory = requireNotNull(databasePath.parentFile) { "数据库目录解析失败。" }
        // The recovery key is fetched through a lambda, so it is read whenever the encryption
        // layer asks for it rather than once here.
        val backupManager = EncryptedBackupManager(
            delegate = baseBackupManager,
            keyDir = databaseDirectory,
            recoveryPublicKeyProvider = { licenseService.recoveryPublicKey() },
        )
        val autoBackupManager = AutoBackupManager(
            delegate = backupManager,
            dataDir = databaseDirectory,
            defaultBackupDir = File(databaseDirectory, "backups"),
        )
        // The UI receives the encrypted manager rather than baseBackupManager, so backups it
        // starts go through the encryption layer.
        setContent {
            MiriRiaApp(
                preferenceStore = preferenceStore,
                initialDatabase = startup.database,
                backupManager = backupManager,
                backupFilePicker = backupFilePicker,
                reportFileSaver = reportFileSaver,
                licenseService = licenseService,
                ownerSecurityService = ownerSecurityService,
                hostPlatform = "Android",
                clipboardService = AndroidClipboardService(context),
                startupRestoreResult = startup.restoreResult,
                automaticBackupService = autoBackupManager,
            )
        }
    }
}
