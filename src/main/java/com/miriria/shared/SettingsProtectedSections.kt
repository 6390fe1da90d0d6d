/*
 * Shows the protected settings panes (backup, licence and owner security) and picks one from the
 * SettingsSection it is given. The licence pane reads licenseService.status as Compose state.
 * Activation first obtains owner authorization evidence, then runs activate on the IO dispatcher,
 * logs an OwnerOperationRecord, and only then updates the on-screen message. Changing the owner
 * PIN takes two dialogs. The first calls a begin* method on a background dispatcher; the second
 * shows the recovery code, and only confirmPendingChange applies the new PIN. The owner-log dialog
 * opens only after requestOwnerLogsAccess sets showLogs. All form state is held with remember, so
 * leaving the composition discards half-entered input.
 */
package com.miriria.shared

import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock

/**
 * The settings sections that touch protected data: backup and restore, the software licence and the
 * owner's security. Each section scrolls by itself, so the caller gives it a bounded height.
 */
@Composable
internal fun ProtectedSettingsSection(
    section: SettingsSection,
    services: AppServices,
    backupFilePicker: BackupFilePicker,
    clipboardService: ClipboardService,
    automaticBackupService: AutoBackupScheduler,
    compact: Boolean,
) {
    // Any other section renders nothing here.
    when (section) {
        SettingsSection.BACKUP -> BackupRestoreScreen(
            manager = services.backupManager,
            filePicker = backupFilePicker,
            compact = compact,
            onBack = null,
            autoBackupScheduler = automaticBackupService,
        )
        // The licence pane derives its compact layout from the current screen width instead of
        // using the compact parameter.
        SettingsSection.LICENSE -> LicenseSection(services, clipboardService, shouldUseCompactLicenseLayout(LocalConfiguration.current.screenWidthDp.toFloat()))
        SettingsSection.SECURITY -> OwnerSecuritySection(services, clipboardService, compact)
        else -> Unit
    }
}

/**
 * The outer column fills the space it is given and scrolls. The inner column is capped at 820dp
 * wide, left-aligned when compact and centred otherwise.
 */
@Composable
private fun ProtectedSectionColumn(compact: Boolean, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = if (compact) Alignment.Start else Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().widthIn(max = 820.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            content()
        }
    }
}

/**
 * A titled card whose content is spaced 6dp apart below a bold heading.
 */
@Composable
private fun SectionCard(title: String, content: @Composable () -> Unit) {
    AppCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, fontWeight = FontWeight.Bold, fontSize = 17.sp)
            content()
        }
    }
}

/**
 * The when has no else branch. Any new LicenseMode entry must get a label here before the code
 * compiles.
 */
private fun licenseModeText(mode: LicenseMode): String = when (mode) {
    LicenseMode.NOT_STARTED -> "未开始试用"
    LicenseMode.TRIAL -> "试用中"
    LicenseMode.LIMITED -> "已授权"
    LicenseMode.PERMANENT -> "已永久授权"
    LicenseMode.EXPIRED -> "授权或试用已到期（只读）"
    LicenseMode.TIME_ANOMALY -> "设备时间异常（只读）"
}

/** Licence status, the device code to copy, activation with a code, and the device-time recheck. */
@Composable
private fun LicenseSection(services: AppServices, clipboardService: ClipboardService, compact: Boolean) {
    val licenseService = services.licenseService
    // Recomposes whenever the licence service publishes a new status.
    val status by licenseService.status.collectAsState()
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var activationError by remember { mutableStateOf<String?>(null) }
    // Remembered across recompositions, so one gate guards every tap on the recheck button.
    val gate = remember { TimeRecheckClickGate() }
    // Kept as MutableState objects rather than delegated vars because they are passed to
    // licenseRecheck, which receives the state holders themselves.
    val isChecking = remember { mutableStateOf(false) }
    val recheckDialog = remember { mutableStateOf<TimeRecheckUiResult?>(null) }

    ProtectedSectionColumn(compact) {
        PageTitle("软件授权", "查看授权状态、复制设备识别码并激活软件", compact)
        SectionCard("授权状态") {
            Text(licenseModeText(status.mode), fontWeight = FontWeight.Bold)
            // A status without remainingDays shows no day count.
            status.remainingDays?.let { Text("剩余 $it 天") }
            if (status.message.isNotBlank()) Text(status.message, color = mutedText)
            HorizontalDivider(Modifier.padding(vertical = 4.dp))
            Text("设备识别码", color = mutedText, fontSize = 13.sp)
            Text(status.deviceCode, fontWeight = FontWeight.Bold)
            // copy reports success as a Boolean, which picks between the copied text and the
            // copy-by-hand text.
            OutlinedButton(onClick = {
                message = if (clipboardService.copy(status.deviceCode)) "设备识别码已复制。" else "复制失败，请手动抄写设备识别码。"
            }) { Text("复制设备识别码") }
        }
        SectionCard("激活软件") {
            // Typing clears the previous activation error. The field is locked while an activation
            // is running.
            OutlinedTextField(
                value = code,
                onValueChange = {
                    code = it
                    activationError = null
                },
                label = { Text("授权码") },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            )
            // busy disables both the field and this button until the coroutine's finally block
            // runs. The old message and error are cleared first, so only this attempt's outcome
            // shows.
            Button(
                onClick = {
                    busy = true
                    message = null
                    activationError = null
                    scope.launch {
                        try {
                            // Owner authorization comes before anything touches the licence. If it
                            // ends with OwnerAuthorizationCancelledException, nothing is activated
                            // or logged.
                            val evidence = services.ownerAuthorization
                                .authorize(SensitiveOperation.ACTIVATE_SOFTWARE_LICENSE)
                                .requireEvidence()
                            // The code is trimmed, so surrounding spaces from a paste do not reach
                            // activate.
                            val result = withContext(Dispatchers.IO) { licenseService.activate(code.trim()) }
                            // Both successful and failed results are logged. The millisecond
                            // timestamp in businessKey gives each attempt its own key.
                            services.operationLogger.record(
                                OwnerOperationRecord(
                                    operation = SensitiveOperation.ACTIVATE_SOFTWARE_LICENSE,
                                    result = if (result is ActivationResult.Success) "SUCCESS" else "FAILURE",
                                    targetType = "LICENSE",
                                    targetId = status.deviceCode,
                                    verifiedByPin = evidence.verifiedByPin,
                                    businessKey = "LICENSE-ACTIVATE:${Clock.System.now().toEpochMilliseconds()}",
                                ),
                            )
                            // Success clears the input and reports the new mode. An Error result
                            // shows its message under the activation card.
                            when (result) {
                                is ActivationResult.Success -> {
                                    code = ""
                                    message = "激活成功：${licenseModeText(result.status.mode)}。"
                                }
                                is ActivationResult.Error -> activationError = result.message
                            }
                        } catch (error: OwnerAuthorizationCancelledException) {
                            message = "已取消老板验证，未激活。"
                        } catch (error: Exception) {
                            // Any other failure shows its message. A null message becomes empty,
                            // leaving only the fixed prefix at 496.
                            activationError = error.message.orEmpty()
                        } finally {
                            // Runs on every path, including cancellation and errors, so the
                            // controls always come back.
                            busy = false
                        }
                    }
                },
                enabled = !busy && code.isNotBlank(),
            ) { Text(if (busy) "正在激活" else "激活") }
            activationError?.let { Text("激活未成功。$it", color = MaterialTheme.colorScheme.error) }
        }
        SectionCard("设备时间检测") {
            Text("设备日期或时间早于软件记录的可信时间时，软件会暂停写入。校准系统日期、时间和时区后，在这里重新检测。", fontSize = 14.sp)
            Button(
                onClick = {
                    if (gate.tryStart()) {
                        isChecking.value = true
                        scope.launch {
                            licenseRecheck(services.operationLogger, gate, licenseService, recheckDialog, isChecking)
                        }
                    }
                },
                enabled = !isChecking.value,
            ) { Text(if (isChecking.value) "正在检测…" else "重新检测设备时间") }
        }
        message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
    }

    // Shown whenever licenseRecheck leaves a result in recheckDialog. Both dismissal and the
    // button clear it.
    recheckDialog.value?.let { result ->
        AlertDialog(
            onDismissRequest = { recheckDialog.value = null },
            title = { Text(result.title, fontWeight = FontWeight.Bold) },
            text = { Text(result.message) },
            confirmButton = { TextButton(onClick = { recheckDialog.value = null }) { Text("知道了") } },
        )
    }
}

/**
 * Owner PIN set and change (each shows a new recovery code, which takes effect only once confirmed),
 * reset with the recovery code, manual lock, and the owner logs.
 */
@Composable
private fun OwnerSecuritySection(services: AppServices, clipboardService: ClipboardService, compact: Boolean) {
    val security = services.ownerSecurityService
    val status by security.status.collectAsState()
    val scope = rememberCoroutineScope()
    var dialogMode by remember { mutableStateOf<OwnerDialogMode?>(null) }
    // The current PIN when changing it, the recovery code when resetting.
    var proof by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    var dialogError by remember { mutableStateOf<String?>(null) }
    var dialogBusy by remember { mutableStateOf(false) }
    // Holds the mode and recovery code between the two dialog steps. While it is non-null, the
    // recovery-code dialog is shown.
    var pendingCode by remember { mutableStateOf<Pair<OwnerDialogMode, String>?>(null) }
    var copyMessage by remember { mutableStateOf<String?>(null) }
    // Passed as a state object to requestOwnerLogsAccess, which can write a message into it. It is
    // blank when there is nothing to show.
    val feedback = remember { mutableStateOf("") }
    val showLogs = remember { mutableStateOf(false) }

    // Resets every field before showing a dialog, so input from an earlier attempt never carries
    // into a new one. dialogMode is set last, which is what makes the dialog appear.
    fun open(mode: OwnerDialogMode) {
        proof = ""
        newPin = ""
        confirmation = ""
        dialogError = null
        feedback.value = ""
        dialogMode = mode
    }

    ProtectedSectionColumn(compact) {
        PageTitle("老板安全", "老板密钥、恢复码、临时锁定和老板日志", compact)
        SectionCard("老板密钥") {
            Text(
                if (status.configured) "已设置。退款、删除、恢复数据等敏感操作需要老板密钥。"
                else "未设置。设置后，敏感操作需要输入老板密钥才能执行。",
            )
            // Only the presence of lockedUntil is checked here, not whether that time has already
            // passed.
            if (status.lockedUntil != null) {
                Text("输入错误次数过多，老板密钥已暂时锁定。", color = MaterialTheme.colorScheme.error)
            }
            // Scrolls sideways, so the row of buttons still fits on narrow screens.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Setup is offered only before a PIN exists. Change, recovery reset and manual
                // lock are offered only after. The log button below is always shown.
                if (!status.configured) {
                    Button(onClick = { open(OwnerDialogMode.SETUP) }, content = ComposableSingletonsOwnerSecurityScreens.setOwnerPinButtonLabel)
                } else {
                    Button(onClick = { open(OwnerDialogMode.CHANGE) }, content = ComposableSingletonsOwnerSecurityScreens.changeOwnerPinButtonLabel)
                    OutlinedButton(onClick = { open(OwnerDialogMode.RECOVER) }, content = ComposableSingletonsOwnerSecurityScreens.resetWithRecoveryCodeButtonLabel)
                    // manualLock runs at once on the tap. Only the log entry is written in a
                    // coroutine, and runCatching ignores any failure to write it.
                    OutlinedButton(
                        onClick = {
                            security.manualLock()
                            feedback.value = "已锁定，下次敏感操作需要重新输入老板密钥。"
                            scope.launch { runCatching { recordOwnerManualLock(services.operationLogger) } }
                        },
                        content = ComposableSingletonsOwnerSecurityScreens.lockNowButtonLabel,
                    )
                }
                // The old feedback is cleared before asking, so any message written by
                // requestOwnerLogsAccess is the only one shown.
                OutlinedButton(
                    onClick = {
                        feedback.value = ""
                        scope.launch { requestOwnerLogsAccess(services.ownerAuthorization, showLogs, feedback) }
                    },
                    content = ComposableSingletonsOwnerSecurityScreens.ownerLogButtonLabel,
                )
            }
        }
        if (feedback.value.isNotBlank()) Text(feedback.value, color = MaterialTheme.colorScheme.primary)
    }

    // While dialogBusy is true, outside taps and back are ignored, so the dialog cannot close
    // during a begin* call.
    dialogMode?.let { mode ->
        AlertDialog(
            onDismissRequest = { if (!dialogBusy) dialogMode = null },
            title = {
                Text(
                    when (mode) {
                        OwnerDialogMode.SETUP -> "设置老板密钥"
                        OwnerDialogMode.CHANGE -> "修改老板密钥"
                        OwnerDialogMode.RECOVER -> "使用恢复码重置"
                    },
                    fontWeight = FontWeight.Bold,
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Setup asks for no proof. Change takes the current PIN in a masked digit
                    // field. Recovery uses a plain text field, since the recovery code is not
                    // limited to six digits.
                    when (mode) {
                        OwnerDialogMode.SETUP -> Unit
                        OwnerDialogMode.CHANGE -> PinField(proof, "当前老板密钥", !dialogBusy) { proof = it }
                        OwnerDialogMode.RECOVER -> OutlinedTextField(
                            value = proof,
                            onValueChange = { proof = it },
                            label = ComposableSingletonsOwnerSecurityScreens.recoveryCodeFieldLabel,
                            singleLine = true,
                            enabled = !dialogBusy,
                        )
                    }
                    // The UI does not check that the two new entries match. Both go to the begin*
                    // call, which decides.
                    PinField(newPin, "新老板密钥（6位数字）", !dialogBusy) { newPin = it }
                    PinField(confirmation, "再次输入新老板密钥", !dialogBusy) { confirmation = it }
                    dialogError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        dialogBusy = true
                        dialogError = null
                        scope.launch {
                            // Hashing the PIN is slow on purpose, so it runs off the main thread.
                            val result = withContext(Dispatchers.Default) {
                                // Nothing is applied yet. A RecoveryCodeReady result only starts
                                // the confirmation step below.
                                when (mode) {
                                    OwnerDialogMode.SETUP -> security.beginSetup(newPin, confirmation)
                                    OwnerDialogMode.CHANGE -> security.beginPinChange(proof, newPin, confirmation)
                                    OwnerDialogMode.RECOVER -> security.beginRecovery(proof, newPin, confirmation)
                                }
                            }
                            // busy is cleared before the result is handled, so after an Error the
                            // user can edit the fields and try again.
                            dialogBusy = false
                            when (result) {
                                is OwnerSetupResult.RecoveryCodeReady -> {
                                    // Closes the first dialog and clears any earlier copy message.
                                    // Setting pendingCode opens the recovery-code dialog.
                                    dialogMode = null
                                    copyMessage = null
                                    pendingCode = mode to result.recoveryCode
                                }
                                is OwnerSetupResult.Error -> dialogError = result.message
                            }
                        }
                    },
                    enabled = !dialogBusy,
                ) { Text(if (dialogBusy) "正在处理…" else "下一步") }
            },
            dismissButton = {
                TextButton(
                    onClick = { dialogMode = null },
                    enabled = !dialogBusy,
                    content = ComposableSingletonsOwnerSecurityScreens.ownerPinDialogCancelLabel,
                )
            },
        )
    }

    // Second step: the new PIN and recovery code are kept only in memory until confirmed here.
    pendingCode?.let { (mode, recoveryCode) ->
        AlertDialog(
            onDismissRequest = {},
            title = { Text("请保存恢复码", fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The empty onDismissRequest ignores outside taps and back. This dialog closes
                    // only through its confirm or discard button.
                    Text("忘记老板密钥时，只能用这个恢复码重置。请抄写或复制后妥善保管；点“已保存，启用新密钥”后新密钥才生效。")
                    // Large bold text makes the code easier to copy out by hand.
                    Text(recoveryCode, fontWeight = FontWeight.Bold, fontSize = 22.sp)
                    TextButton(
                        onClick = {
                            copyMessage = if (clipboardService.copy(recoveryCode)) "恢复码已复制。" else "复制失败，请手动抄写恢复码。"
                        },
                        content = ComposableSingletonsOwnerSecurityScreens.copyRecoveryCodeButtonLabel,
                    )
                    // Shows whether the last copy attempt succeeded.
                    copyMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                }
            },
            confirmButton = {
                Button(onClick = {
                    pendingCode = null
                    if (security.confirmPendingChange()) {
                        // pendingCode is cleared first, so the dialog closes whether or not
                        // confirmation succeeds. A false result from confirmPendingChange means
                        // the pending change no longer exists.
                        feedback.value = if (mode == OwnerDialogMode.SETUP) "老板密钥已设置。" else "老板密钥已更新。"
                        // Logged only when confirmation succeeded. runCatching drops any failure
                        // to write the log.
                        scope.launch { runCatching { recordOwnerPinSetup(services.operationLogger, mode) } }
                    } else {
                        feedback.value = "设置已失效，请重新操作。"
                    }
                }) { Text("已保存，启用新密钥") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        security.cancelPendingChange()
                        pendingCode = null
                        feedback.value = "已放弃，老板密钥未改变。"
                    },
                    content = ComposableSingletonsOwnerSecurityScreens.recoveryCodeCloseLabel,
                )
            },
        )
    }

    // Closing the dialog sets showLogs back to false, so the next visit asks for access again.
    if (showLogs.value) {
        OwnerLogsDialog(services.database) { showLogs.value = false }
    }
}

@Composable
private fun PinField(value: String, label: String, enabled: Boolean, onChange: (String) -> Unit) {
    // Drops non-digits and keeps at most six characters. For example, a paste of "12a34567"
    // becomes "123456".
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it.filter(Char::isDigit).take(6)) },
        label = { Text(label) },
        singleLine = true,
        enabled = enabled,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
    )
}

/** One day's owner logs, filtered by type; each row opens its details. */
@Composable
private fun OwnerLogsDialog(database: PosDatabase, onClose: () -> Unit) {
    // The phone layout caps the dialog body at 480dp high. Other layouts allow 560dp.
    val layout = ownerLogLayoutMode(LocalConfiguration.current.screenWidthDp.toFloat())
    val zone = remember { TimeZone.currentSystemDefault() }
    // Computed once when the dialog enters composition. It bounds the next-day step and the
    // typed-date check.
    val today = remember { Clock.System.now().toLocalDateTime(zone).date }
    var date by remember { mutableStateOf(today) }
    // The typed text is kept apart from date, so editing it changes nothing until the view button
    // accepts it.
    var dateDraft by remember { mutableStateOf(today.toString()) }
    var filter by remember { mutableStateOf(OwnerLogTypeFilter.ALL) }
    // Holds the id of the single expanded entry, or null when none is expanded.
    var opened by remember { mutableStateOf<Long?>(null) }
    // The flow is remembered per database. Filtering by day and type happens in memory on every
    // recomposition.
    val logs by remember(database) { database.ownerOperationLogDao().observeAll() }.collectAsState(initial = emptyList())
    val shown = filterOwnerLogsByDateAndType(logs, date, filter, zone)
    // A null next disables the next-day button.
    val next = nextOwnerLogDate(date, today)

    // Moving to a day also rewrites the date field to match and collapses any open entry.
    fun show(day: LocalDate) {
        date = day
        dateDraft = day.toString()
        opened = null
    }

    AlertDialog(
        onDismissRequest = onClose,
        title = ComposableSingletonsOwnerSecurityScreens.ownerLogTitle,
        text = {
            Column(
                modifier = Modifier.heightIn(max = if (layout == OwnerLogLayoutMode.PHONE) 480.dp else 560.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = { show(previousOwnerLogDate(date)) }, content = ComposableSingletonsOwnerSecurityScreens.previousDayButtonLabel)
                    TextButton(onClick = { show(today) }, content = ComposableSingletonsOwnerSecurityScreens.todayButtonLabel)
                    TextButton(onClick = { next?.let(::show) }, enabled = next != null, content = ComposableSingletonsOwnerSecurityScreens.nextDayButtonLabel)
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = dateDraft,
                        onValueChange = { dateDraft = it },
                        label = ComposableSingletonsOwnerSecurityScreens.dateFieldLabel,
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    // LocalDate.parse accepts the ISO date form that toString writes. Text that
                    // fails to parse, or a day after today, is ignored without any message.
                    TextButton(
                        onClick = {
                            runCatching { LocalDate.parse(dateDraft.trim()) }.getOrNull()
                                ?.takeIf { it <= today }
                                ?.let(::show)
                        },
                        content = ComposableSingletonsOwnerSecurityScreens.viewDateButtonLabel,
                    )
                }
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Offers one chip per filter entry. Tapping a chip makes it the only selected
                    // filter.
                    OwnerLogTypeFilter.entries.forEach { entry ->
                        FilterChip(selected = filter == entry, onClick = { filter = entry }, label = { Text(entry.label) })
                    }
                }
                if (shown.isEmpty()) {
                    Text("$date 没有老板日志。", color = mutedText)
                }
                shown.forEach { log ->
                    val display = ownerLogDisplay(log, zone)
                    HorizontalDivider()
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                "${display.subtitle}  ${display.title}",
                                fontWeight = FontWeight.Bold,
                                color = if (display.needsAttention) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                            )
                            // Blank parts are dropped and repeated text is shown once. For
                            // example, related "A", person "A" and an empty amount join to just
                            // "A", with " · " separating any remaining parts.
                            val line = listOf(display.related, display.personOrTable, display.amountChange, display.statusText)
                                .filter { it.isNotBlank() }.distinct().joinToString(" · ")
                            if (line.isNotBlank()) Text(line, fontSize = 13.sp)
                            if (display.reason.isNotBlank()) Text(display.reason, fontSize = 13.sp, color = mutedText)
                        }
                        // Tapping the open entry's button collapses it. Tapping another entry's
                        // button switches the expansion to that entry.
                        TextButton(onClick = { opened = if (opened == log.id) null else log.id }) {
                            Text(if (opened == log.id) "收起" else "详情")
                        }
                    }
                    if (opened == log.id) {
                        // Rows with a blank value are skipped, and a row with a blank label shows
                        // its value alone.
                        display.detailSections.forEach { section ->
                            if (section.title.isNotBlank()) Text(section.title, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                            section.rows.filter { it.second.isNotBlank() }.forEach { (label, value) ->
                                Text(if (label.isBlank()) value else "$label：$value", fontSize = 13.sp)
                            }
                        }
                        Spacer(Modifier.height(4.dp))
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onClose, content = ComposableSingletonsOwnerSecurityScreens.ownerLogCloseLabel) },
    )
}
