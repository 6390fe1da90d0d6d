/*
 * Renders the backup and restore settings page and drives its flows: creating and saving a backup
 * file, picking and validating one, falling back to a recovery key, a two-step restore
 * confirmation, and the auto-backup card. All state lives in remembered Compose variables inside
 * BackupRestoreScreen. Coroutines launched from its remembered scope call BackupManager,
 * BackupFilePicker and AutoBackupScheduler, then write their results back into that state, which
 * recomposes the page. A restore needs a ValidatedBackup first, from either
 * chooseAndValidateBackup or the recovery-key dialog, and only then can the confirm dialog call
 * preparePendingRestore, which stages the restore for the next start. backupErrorMessage turns
 * every failure into the text shown on the page or in a dialog.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

/**
 * Page entry point. busy gates every manual create, choose and restore control, so only one of
 * those operations runs at a time. The auto-backup card has its own autoBusy flag and is disabled
 * when either flag is set. onBack is also disabled while busy, so the page cannot be left during
 * an operation.
 */
@Composable
fun BackupRestoreScreen(
    manager: BackupManager,
    filePicker: BackupFilePicker,
    compact: Boolean,
    onBack: (() -> Unit)?,
    autoBackupScheduler: AutoBackupScheduler,
) {
    // The scope is tied to this composition, so coroutines launched from it are cancelled when the
    // screen leaves the composition.
    val scope = rememberCoroutineScope()
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    // Both banners are shown independently whenever they are non-null; fail sets the error text
    // and clears the success text.
    val successMessageState = remember { mutableStateOf<String?>(null) }
    var successMessage by successMessageState
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    // savedBackupInfo comes from filePicker.saveBackup and lastBackupAt from BackupManager's
    // result, so the card shows where the file was written and when its data was captured.
    val savedBackupInfoState = remember { mutableStateOf<SavedBackupInfo?>(null) }
    val savedBackupInfo by savedBackupInfoState
    val lastBackupAtState = remember { mutableStateOf<Long?>(null) }
    val lastBackupAt by lastBackupAtState
    // Set only after a successful validation, with either the local key or a recovery key. The
    // summary card and its restore button exist only while this is non-null, and a successful
    // restore sets it back to null.
    val validatedBackupState = remember { mutableStateOf<ValidatedBackup?>(null) }
    var validatedBackup by validatedBackupState
    // Read once from the scheduler on first composition and not observed afterwards, so every
    // action that changes the scheduler sets status explicitly.
    val autoStatusState = remember { mutableStateOf(autoBackupScheduler.getStatus()) }
    var autoStatus by autoStatusState
    val autoBusyState = remember { mutableStateOf(false) }
    var autoBusy by autoBusyState
    val autoMessageState = remember { mutableStateOf<String?>(null) }
    var autoMessage by autoMessageState
    // Editable copy of the directory. remember seeds it only from the first status, so it is reset
    // to autoStatus.dirPath after each save and each immediate backup.
    val dirDraftState = remember { mutableStateOf(autoStatus.dirPath) }
    var dirDraft by dirDraftState
    // showRestoreIntro opens the first, explanatory restore dialog. Its confirm button only swaps to
    // showRestoreConfirm, and that second dialog is the one that actually starts the restore.
    var showRestoreIntro by remember { mutableStateOf(false) }
    var showRestoreConfirm by remember { mutableStateOf(false) }

    // 本机密钥无法解开备份时，改用恢复密钥。
    val showRecoveryKeyDialogState = remember { mutableStateOf(false) }
    var showRecoveryKeyDialog by showRecoveryKeyDialogState
    // Raw file bytes that the local key could not open. Set by onRecoveryKeyRequired and cleared
    // only after a recovery key validates them.
    val recoveryBackupBytesState = remember { mutableStateOf<ByteArray?>(null) }
    var recoveryBackupBytes by recoveryBackupBytesState
    val recoveryKeyDraftState = remember { mutableStateOf("") }
    var recoveryKeyDraft by recoveryKeyDraftState
    val recoveryKeyErrorState = remember { mutableStateOf<String?>(null) }
    var recoveryKeyError by recoveryKeyErrorState
    // Kept separate from busy: it locks only the dialog's field and buttons while
    // validatePortableBackupWithRecoveryKey runs.
    val recoveryKeyBusyState = remember { mutableStateOf(false) }
    var recoveryKeyBusy by recoveryKeyBusyState

    // 结束处理并显示错误。
    fun fail(message: String) {
        // Resetting busy here is what re-enables the page buttons after a failed create or
        // validation.
        busy = false
        errorMessage = message
        successMessage = null
    }

    // The outer column fills the screen and scrolls. On compact screens content hugs the start
    // edge; otherwise the width-capped inner column is centred.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = if (compact) Alignment.Start else Alignment.CenterHorizontally,
    ) {
        // fillMaxWidth followed by widthIn caps content at 820 dp on wide screens while still
        // filling narrower ones.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 820.dp),
        ) {
            if (onBack != null) OutlinedButton(
                onClick = onBack,
                enabled = !busy,
                modifier = Modifier.height(AppDimensions.touchTarget),
            ) {
                Text("← 返回系统设置")
            }
            Spacer(Modifier.height(if (compact) 8.dp else 12.dp))
            PageTitle(
                "数据备份与恢复",
                "手动保存完整业务数据，并在校验后安全恢复",
                compact,
            )

            BackupInfoCard("备份包含内容") {
                Text("商品、桌台、已结订单、会员、支出、退款记录、会员储值钱包、充值记录和余额流水。若备份文件来自旧版本，应用会自动升级到 v19 结构。")
            }
            Spacer(Modifier.height(10.dp))
            BackupInfoCard("隐私提示") {
                Text("备份包可能包含顾客姓名、手机号、消费和余额记录，请仅保存到可信的 U 盘、商家云盘或电脑；请勿发送到不明群聊或转发给第三方。")
            }
            Spacer(Modifier.height(10.dp))
            BackupInfoCard("恢复风险提示") {
                Text("恢复会用备份里的余额、流水和充值记录整体替换当前钱包数据；原库仅保留最近 2 份，不可撤销。恢复必须有老板即时写入口令参与确认，收银员账号不能直接恢复。")
            }

            successMessage?.let {
                Text(
                    it,
                    modifier = Modifier.padding(top = 12.dp),
                    color = successGreen,
                    fontSize = 14.sp,
                )
            }
            errorMessage?.let {
                Text(
                    it,
                    modifier = Modifier.padding(top = 12.dp),
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 14.sp,
                )
            }

            // Appears only after a backup has been saved while this screen is composed, because
            // savedBackupInfo starts as null.
            savedBackupInfo?.let { info ->
                Spacer(Modifier.height(10.dp))
                BackupInfoCard("最近创建的备份") {
                    BackupSummaryLine("文件名", info.fileName)
                    BackupSummaryLine("保存位置", info.location)
                    lastBackupAt?.let { createdAt ->
                        BackupSummaryLine("备份时间", formatBackupTime(createdAt))
                    }
                    BackupSummaryLine("文件大小", formatFileSize(info.size))
                    BackupSummaryLine("数据库版本", "19")
                }
            }

            Spacer(Modifier.height(14.dp))
            // Passing busy || autoBusy disables the immediate-backup button during any manual
            // operation as well as during its own run.
            AutoBackupSection(
                status = autoStatus,
                dirDraft = dirDraft,
                busy = busy || autoBusy,
                message = autoMessage,
                onDirChange = { dirDraft = it },
                onSaveDir = {
                    val draft = dirDraft
                    // 与当前位置相同则清除自定义目录。
                    autoBackupScheduler.setCustomDir(if (draft == autoStatus.dirPath) null else draft)
                    autoStatus = autoBackupScheduler.getStatus()
                    dirDraft = autoStatus.dirPath
                    autoMessage = "备份位置已更新。"
                },
                onBackupNow = {
                    autoBusy = true
                    autoMessage = null
                    scope.launch {
                        // backupNow is awaited inside the coroutine. Status and the directory
                        // draft are taken from its result, so the card shows the new last-backup
                        // time and the resolved location.
                        runAutoBackup(autoBackupScheduler, autoBusyState, autoStatusState, dirDraftState, autoMessageState)
                    }
                },
            )

            // The compact and wide branches run identical create and choose handlers and differ
            // only in arrangement and button width, so a change to one branch must be mirrored in
            // the other.
            if (backupLayoutMode(LocalConfiguration.current.screenWidthDp.toFloat()) == BackupLayoutMode.PHONE) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Button(
                        onClick = {
                            busy = true
                            errorMessage = null
                            successMessage = null
                            scope.launch {
                                // createPortableBackup builds the file contents first, then
                                // saveBackup writes them through the picker, which reports back.
                                // A failure clears busy and shows the message, and
                                // savedBackupInfo keeps its previous value.
                                createPortableBackupRun(manager, filePicker, busyState, savedBackupInfoState, lastBackupAtState, successMessageState, errorMessageState)
                            }
                        },
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                    ) {
                        Text(if (busy) "正在处理" else "创建备份")
                    }
                    // chooseAndValidateBackup receives setter lambdas rather than the state
                    // itself. onRecoveryKeyRequired clears busy, stores the bytes the local key
                    // could not open, resets the draft and error, and opens the recovery-key
                    // dialog.
                    OutlinedButton(
                        onClick = {
                            chooseAndValidateBackup(
                                filePicker = filePicker,
                                manager = manager,
                                scope = scope,
                                setBusy = { busy = it },
                                setValidated = { validatedBackup = it },
                                setMessage = { successMessage = it },
                                fail = backupFailureHandler(busyState, errorMessageState, successMessageState),
                                onRecoveryKeyRequired = { bytes ->
                                    busy = false
                                    recoveryBackupBytes = bytes
                                    recoveryKeyDraft = ""
                                    recoveryKeyError = null
                                    showRecoveryKeyDialog = true
                                },
                            )
                        },
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                    ) {
                        Text("从备份恢复")
                    }
                }
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Button(
                        onClick = {
                            busy = true
                            errorMessage = null
                            successMessage = null
                            scope.launch {
                                // Same create-then-save sequence and failure handling as the
                                // compact branch.
                                createBackupRunAgain(manager, filePicker, busyState, savedBackupInfoState, lastBackupAtState, successMessageState, errorMessageState)
                            }
                        },
                        enabled = !busy,
                        modifier = Modifier.height(48.dp),
                    ) {
                        Text(if (busy) "正在处理" else "创建备份")
                    }
                    OutlinedButton(
                        onClick = {
                            chooseAndValidateBackup(
                                filePicker = filePicker,
                                manager = manager,
                                scope = scope,
                                setBusy = { busy = it },
                                setValidated = { validatedBackup = it },
                                setMessage = { successMessage = it },
                                fail = backupFailureHandlerAgain(busyState, errorMessageState, successMessageState),
                                onRecoveryKeyRequired = { bytes ->
                                    busy = false
                                    recoveryBackupBytes = bytes
                                    recoveryKeyDraft = ""
                                    recoveryKeyError = null
                                    showRecoveryKeyDialog = true
                                },
                            )
                        },
                        enabled = !busy,
                        modifier = Modifier.height(48.dp),
                    ) {
                        Text("从备份恢复")
                    }
                }
            }

            // Lists the manifest fields and record counts of the checked backup. The schema line
            // shows the version stored in the backup, an arrow, then the version the data will
            // have after restore.
            validatedBackup?.let { validated ->
                Spacer(Modifier.height(14.dp))
                BackupInfoCard("已通过校验的备份") {
                    BackupSummaryLine("店铺名称", validated.summary.shopName)
                    BackupSummaryLine("备份时间", formatBackupTime(validated.manifest.createdAt))
                    BackupSummaryLine("来源平台", validated.manifest.sourcePlatform)
                    BackupSummaryLine("软件版本", validated.manifest.appVersion)
                    BackupSummaryLine(
                        "数据库版本",
                        "${validated.manifest.databaseSchemaVersion} → ${validated.restoredSchemaVersion}",
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
                    BackupSummaryLine("商品", "${validated.summary.dishCount}项")
                    BackupSummaryLine("桌台", "${validated.summary.tableCount}张")
                    BackupSummaryLine("已结订单", "${validated.summary.paidOrderCount}单")
                    BackupSummaryLine("预约", "${validated.summary.reservationCount}条")
                    BackupSummaryLine("会员", "${validated.summary.memberCount}位")
                    BackupSummaryLine("支出", "${validated.summary.expenseCount}条")
                    BackupSummaryLine("退款记录", "${validated.summary.refundCount}条")
                    BackupSummaryLine("会员钱包", "${validated.summary.walletCount}个")
                    BackupSummaryLine("充值记录", "${validated.summary.topUpCount}条")
                    BackupSummaryLine("余额流水", "${validated.summary.walletTransactionCount}条")
                    Spacer(Modifier.height(8.dp))
                    // Opens only the explanatory dialog; no restore starts from this button.
                    OutlinedButton(
                        onClick = { showRestoreIntro = true },
                        enabled = !busy,
                        modifier = Modifier.height(48.dp),
                    ) {
                        Text("恢复到本机")
                    }
                }
            }

            // Compact screens reserve the height returned by phoneBottomSafeSpacerDp(true); wide
            // screens use a fixed 16 dp.
            Spacer(Modifier.height((if (compact) phoneBottomSafeSpacerDp(true) else 16).dp))
        }
    }

    // First restore step. Dismissing or cancelling leaves validatedBackup in place, so the restore
    // button can be pressed again.
    if (showRestoreIntro) {
        AlertDialog(
            onDismissRequest = { showRestoreIntro = false },
            title = { Text("恢复到本机") },
            text = {
                Text("恢复会把当前本机数据库自动保存两份相关回滚点，再覆盖为备份内容；恢复后将使用原备份文件中的订单号与结账状态，不会给旧订单重新分配新号码。")
            },
            confirmButton = {
                Button(
                    onClick = {
                        showRestoreIntro = false
                        showRestoreConfirm = true
                    },
                ) {
                    Text("继续校验")
                }
            },
            dismissButton = {
                TextButton(onClick = { showRestoreIntro = false }) {
                    Text("取消")
                }
            },
        )
    }

    // Second restore step, and the only place that calls preparePendingRestore. If validatedBackup
    // is null when confirm is pressed, the click returns and the dialog stays open.
    if (showRestoreConfirm) {
        AlertDialog(
            onDismissRequest = { showRestoreConfirm = false },
            title = { Text("确认恢复到本机") },
            text = ComposableSingletonsBackupScreensKt.restoreReplacesDataWarning,
            confirmButton = {
                TextButton(
                    onClick = {
                        val currentBackup = validatedBackup ?: return@TextButton
                        showRestoreConfirm = false
                        busy = true
                        successMessage = null
                        errorMessage = null
                        scope.launch {
                            // currentBackup is captured before launch, so the restore uses the
                            // backup that was confirmed. On success validatedBackup is cleared,
                            // which removes the card so the same backup cannot be restored again
                            // from it; the restore itself is applied at the next start. On failure
                            // it stays for a retry. Either way busy is cleared.
                            prepareBackupRestore(manager, currentBackup, busyState, successMessageState, validatedBackupState, ::fail)
                        }
                    },
                    enabled = !busy,
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) {
                    Text("确认恢复")
                }
            },
            dismissButton = {
                TextButton(onClick = { showRestoreConfirm = false }) {
                    Text("取消")
                }
            },
        )
    }

    // 恢复密钥弹窗：用户粘贴官方提供的恢复密钥后继续恢复。
    if (showRecoveryKeyDialog) {
        // Outside taps do not close the dialog while a check is running, matching the disabled
        // cancel button.
        AlertDialog(
            onDismissRequest = { if (!recoveryKeyBusy) showRecoveryKeyDialog = false },
            title = { Text("使用恢复密钥恢复") },
            text = {
                Column {
                    Text(
                        "这份备份无法用本机密钥解开（可能已更换电脑或系统重装）。请联系示例公司，提供备份文件后获取官方恢复密钥（44 位字符），粘贴到下方继续恢复。",
                        fontSize = 14.sp,
                    )
                    Spacer(Modifier.height(10.dp))
                    // Each edit clears the inline error, so a stale message never sits beside a
                    // changed key.
                    OutlinedTextField(
                        value = recoveryKeyDraft,
                        onValueChange = {
                            recoveryKeyDraft = it
                            recoveryKeyError = null
                        },
                        modifier = Modifier
                            .fillMaxWidth(),
                        enabled = !recoveryKeyBusy,
                        label = { Text("恢复密钥") },
                        singleLine = true,
                    )
                    recoveryKeyError?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val bytes = recoveryBackupBytes ?: return@TextButton
                        val key = recoveryKeyDraft.trim()
                        if (key.isEmpty()) {
                            // An empty or whitespace-only key is rejected here, without calling
                            // the manager.
                            recoveryKeyError = "请输入官方提供的恢复密钥。"
                            return@TextButton
                        }
                        recoveryKeyBusy = true
                        recoveryKeyError = null
                        scope.launch {
                            // On success the dialog closes and its bytes and draft are discarded.
                            // validatedBackup then shows the same summary card as a normal
                            // validation, so the restore still passes through both confirmation
                            // dialogs. On failure the dialog stays open with the error, and the
                            // bytes are kept for another attempt.
                            validateWithRecoveryKey(
                                manager, bytes, key,
                                recoveryKeyBusyState, showRecoveryKeyDialogState, recoveryBackupBytesState,
                                recoveryKeyDraftState, validatedBackupState, successMessageState, recoveryKeyErrorState,
                            )
                        }
                    },
                    enabled = !recoveryKeyBusy,
                ) {
                    // The label switches while validation runs; the button is disabled at the same
                    // time.
                    Text(if (recoveryKeyBusy) "正在校验…" else "使用恢复密钥")
                }
            },
            dismissButton = {
                TextButton(onClick = { showRecoveryKeyDialog = false }, enabled = !recoveryKeyBusy) {
                    Text("取消")
                }
            },
        )
    }
}

/**
 * Starts the choose-and-validate flow. Before the picker opens it sets busy and clears the old
 * message and any validated backup, so a stale summary never appears beside a new choice. The
 * picker replies through a callback, and only an opened file launches a coroutine. Every branch
 * ends with busy cleared: directly, through fail, or through onRecoveryKeyRequired.
 */
private fun chooseAndValidateBackup(
    filePicker: BackupFilePicker,
    manager: BackupManager,
    scope: CoroutineScope,
    setBusy: (Boolean) -> Unit,
    setValidated: (ValidatedBackup?) -> Unit,
    setMessage: (String?) -> Unit,
    fail: (String) -> Unit,
    onRecoveryKeyRequired: (ByteArray) -> Unit,
) {
    setBusy(true)
    setMessage(null)
    setValidated(null)
    filePicker.openBackup { result ->
        when {
            // A file the local key cannot open makes validatePortableBackup throw
            // BackupRecoveryKeyRequiredException, which goes to the recovery dialog instead of
            // failing validation.
            result is BackupFileResult.Opened -> scope.launch {
                // 本机密钥解不开时交给恢复密钥流程。
                validateChosenBackup(manager, result, setBusy, setValidated, setMessage, onRecoveryKeyRequired, fail)
            }
            // Cancelled is compared with ==, as a single value. Cancelling is reported as a
            // neutral message, not an error.
            result == BackupFileResult.Cancelled -> {
                setBusy(false)
                setMessage("已取消选择备份。")
            }
            // A Failed result shows the picker's own message. Any other result kind falls through
            // to the generic failure text.
            result is BackupFileResult.Failed -> fail(result.message)
            else -> fail("选择文件返回了未知结果。")
        }
    }
}

/**
 * Wraps a bold title and the caller's content in a full-width AppCard, with a small gap between
 * them.
 */
@Composable
private fun BackupInfoCard(
    title: String,
    content: @Composable () -> Unit,
) {
    AppCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, fontWeight = FontWeight.Bold, fontSize = 17.sp)
            Spacer(Modifier.height(7.dp))
            content()
        }
    }
}

/**
 * Two-column row: the label takes 42% of the width in the muted colour and the value takes 58%, so
 * long values wrap within their own column.
 */
@Composable
private fun BackupSummaryLine(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            modifier = Modifier.weight(0.42f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
        Text(value, modifier = Modifier.weight(0.58f), fontSize = 13.sp)
    }
}

// 小于 1 MB 显示整数 KB，否则显示保留一位小数的 MB。
private fun formatFileSize(bytes: Long): String {
    // Both branches use integer division, so sizes are truncated, never rounded. 500000 bytes
    // gives kb = 488 and shows 488 KB. 1572864 bytes gives kb = 1536, whole part 1 and tenths
    // 512*10/1024 = 5, so it shows 1.5 MB. Anything under 1024 bytes shows 0 KB.
    val kb = bytes / 1024L
    return if (bytes < 1024L * 1024L) {
        "$kb KB"
    } else {
        "${kb / 1024L}.${kb % 1024L * 10L / 1024L} MB"
    }
}

/**
 * Converts epoch milliseconds to local time in the device's current time zone. The ISO text has
 * its 'T' replaced by a space and is cut to 16 characters, keeping the date plus hours and minutes
 * and dropping seconds.
 */
private fun formatBackupTime(epochMillis: Long): String =
    Instant.fromEpochMilliseconds(epochMillis)
        .toLocalDateTime(TimeZone.currentSystemDefault())
        .toString()
        .replace('T', ' ')
        .take(16)

// 仅在异常信息含中文时直接展示，否则使用兜底文案。
internal fun backupErrorMessage(error: Throwable, fallback: String): String {
    // A cancelled owner authorization always gets its own fixed message, whatever the exception
    // text says.
    if (error is OwnerAuthorizationCancelledException) {
        return "已取消老板验证，未执行数据恢复。"
    }
    // Tests for any character in U+4E00..U+9FFF, the CJK Unified Ideographs block. A null message,
    // or one with no such character, yields the fallback.
    return error.message?.takeIf { it.any { char -> char.code in 0x4E00..0x9FFF } } ?: fallback
}

// 结束处理并显示错误：与 BackupRestoreScreen 内的 fail 相同，供按状态对象工作的备份步骤使用。
internal fun showFailure(
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    message: MutableState<String?>,
    text: String,
) {
    busy.value = false
    error.value = text
    message.value = null
}

/**
 * Stateless card for the scheduler. It displays status fields and forwards edits and clicks to the
 * caller, which owns dirDraft, the busy flag and the message.
 */
@Composable
private fun AutoBackupSection(
    status: AutoBackupStatus,
    dirDraft: String,
    busy: Boolean,
    message: String?,
    onDirChange: (String) -> Unit,
    onSaveDir: () -> Unit,
    onBackupNow: () -> Unit,
) {
    // The rotation row shows status.rotationKeep. The last-run row appears only when
    // status.lastBackupAt is non-null.
    BackupInfoCard("\u81ea\u52a8\u5907\u4efd\uff08\u6bcf\u65e5\u81ea\u52a8\u52a0\u5bc6\u5907\u4efd\uff09") {
        BackupSummaryLine("\u5907\u4efd\u4f4d\u7f6e", status.dirPath)
        status.lastBackupAt?.let { BackupSummaryLine("\u6700\u8fd1\u81ea\u52a8\u5907\u4efd", formatBackupTime(it)) }
        BackupSummaryLine("\u4fdd\u7559\u4efd\u6570", "${status.rotationKeep} \u4efd\uff08\u81ea\u52a8\u5220\u9664\u6700\u65e7\uff09")
        Text(
            "\u5907\u4efd\u5df2\u52a0\u5bc6\u5e76\u7ed1\u5b9a\u672c\u673a\uff0c\u4ec5\u53ef\u5728\u672c\u673a\u6062\u590d\u3002",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
            modifier = Modifier.padding(vertical = 4.dp),
        )
        Spacer(Modifier.height(6.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The field shows the caller's dirDraft. onSaveDir decides whether that text becomes a
            // custom directory or clears it.
            OutlinedTextField(
                value = dirDraft,
                onValueChange = onDirChange,
                label = { Text("备份目录") },
                singleLine = true,
                modifier = Modifier.weight(1f).heightIn(min = 48.dp),
            )
            Button(
                onClick = onSaveDir,
                modifier = Modifier.height(48.dp),
            ) { Text("\u4fdd\u5b58\u4f4d\u7f6e") }
        }
        Spacer(Modifier.height(8.dp))
        // Disabled while busy, which the caller passes as the screen's busy or autoBusy.
        Button(
            onClick = onBackupNow,
            enabled = !busy,
            modifier = Modifier.fillMaxWidth().height(48.dp),
        ) { Text(if (busy) "\u6b63\u5728\u5907\u4efd" else "\u7acb\u5373\u5907\u4efd\u5230\u672c\u5730") }
        // Shows the message from the last save or immediate backup in the primary colour, whether
        // it reports success or failure.
        message?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.primary,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
}
