/*
 * Builds the app's root UI, the shared services and the startup flow. MiriRiaApp creates
 * AppServices once per database, then runs one startup coroutine on the IO dispatcher that settles
 * a StartupState: Loading becomes NeedsSetup, Ready or Failed. OnboardingScreen moves NeedsSetup
 * to Ready after first setup, and a second effect then records the version and runs the daily
 * backup. AppShell keeps the current page, settings section and cashier target table as state
 * shared through the navigation selector, and picks a bottom bar or a side rail from the window
 * width. The owner PIN dialog and the restore message are drawn over every startup state.
 */
package com.miriria.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Root composable: applies the theme, creates the repositories and services once, runs startup
 * (first-run onboarding when nothing is saved yet) and shows the pages of [MainPage].
 */
@Composable
fun MiriRiaApp(
    preferenceStore: PreferenceStore,
    initialDatabase: PosDatabase,
    backupManager: BackupManager,
    backupFilePicker: BackupFilePicker,
    reportFileSaver: ReportFileSaver,
    licenseService: LicenseService,
    ownerSecurityService: OwnerSecurityService,
    hostPlatform: String,
    clipboardService: ClipboardService,
    startupRestoreResult: StartupRestoreResult?,
    automaticBackupService: AutoBackupScheduler,
) {
    MaterialTheme(
        colorScheme = RestaurantColorScheme,
        typography = RestaurantTypography(),
        shapes = RestaurantShapes,
    ) {
        // Keyed only on the database, so a new database instance rebuilds every repository. Later
        // changes to the other parameters are not picked up by services that already exist.
        val services = remember(initialDatabase) {
            AppServices(initialDatabase, backupManager, licenseService, ownerSecurityService, hostPlatform)
        }
        // Starts at Loading until the startup effect assigns the result.
        var startup by remember { mutableStateOf<StartupState>(StartupState.Loading) }
        // Only the first startupRestoreResult is read; dismissing the dialog sets this to null for
        // good.
        var restoreMessage by remember { mutableStateOf(startupRestoreResult?.message) }
        // Runs again only when services is rebuilt. The trial check and the operator restore run
        // before the config is read, so they happen even on first run.
        LaunchedEffect(services) {
            startup = try {
                withContext(Dispatchers.IO) {
                    licenseService.startTrialIfNeeded()
                    services.currentOperatorState.restoreLast()
                    val config = preferenceStore.load()
                    // No saved config means first run, which leads to onboarding instead of the
                    // pages.
                    if (config == null) {
                        StartupState.NeedsSetup
                    } else {
                        // A read-only licence skips the seeding and opens the pages read-only.
                        try { services.posRepository.initializeIfNeeded(config) } catch (e: ReadOnlyModeException) {}
                        // Missing shop settings make requireNotNull throw
                        // IllegalArgumentException, which the outer catch turns into Failed.
                        StartupState.Ready(requireNotNull(services.posRepository.getShopSettings()))
                    }
                }
            } catch (e: Exception) {
                // Falls back to the exception's toString when it has no message, so the failure
                // text is never empty.
                StartupState.Failed(e.message ?: e.toString())
            }
        }
        // Keyed on a Boolean, so a new Ready that replaces an earlier Ready does not run this
        // again. It runs once each time startup becomes Ready.
        LaunchedEffect(startup is StartupState.Ready) {
            if (startup is StartupState.Ready) {
                withContext(Dispatchers.IO) {
                    // Each step has its own runCatching, so a failing version mark neither crashes
                    // startup nor skips the backup.
                    runCatching { markLastSeenVersion(services.posRepository) }
                    runCatching { automaticBackupService.backupIfNeededToday() }
                }
            }
        }
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            when (val state = startup) {
                StartupState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("正在加载…")
                }
                // onDone runs in the onboarding coroutine. If saving fails, onboarding catches the
                // error and shows it, and startup stays at NeedsSetup.
                StartupState.NeedsSetup -> OnboardingScreen(services.posRepository) { config, notice ->
                    saveAppConfig(services.posRepository, config, preferenceStore)
                    startup = StartupState.Ready(requireNotNull(services.posRepository.getShopSettings()), notice)
                }
                is StartupState.Failed -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                    Text("启动失败：${state.message}", color = MaterialTheme.colorScheme.error)
                }
                is StartupState.Ready -> AppShell(
                    services = services,
                    initialNotice = state.setupNotice,
                    preferenceStore = preferenceStore,
                    backupFilePicker = backupFilePicker,
                    reportFileSaver = reportFileSaver,
                    clipboardService = clipboardService,
                    automaticBackupService = automaticBackupService,
                )
            }
            // Placed after the when block, so the restore message overlays loading, setup, failure
            // and the pages alike.
            restoreMessage?.let { message ->
                AlertDialog(
                    onDismissRequest = { restoreMessage = null },
                    confirmButton = { TextButton(onClick = { restoreMessage = null }) { Text("知道了") } },
                    text = { Text(message) },
                )
            }
            // Always composed; it draws nothing until the coordinator holds a prompt.
            OwnerPinDialog(services.ownerAuthorization)
        }
    }
}

/** What the app creates once over its database: operator state, guards, logger and repositories. */
internal class AppServices(
    val database: PosDatabase,
    backupManager: BackupManager,
    val licenseService: LicenseService,
    val ownerSecurityService: OwnerSecurityService,
    hostPlatform: String,
) {
    /**
     * Property initializers run top to bottom, and each guard and repository uses values declared
     * above it. The operator state must come first, and reordering can pass a null into a
     * constructor.
     */
    val currentOperatorState = CurrentOperatorState(database.operatorDao(), database.posDao())
    val ownerAuthorization = OwnerAuthorizationCoordinator(ownerSecurityService, currentOperatorState)
    val operationLogger = RoomOwnerOperationLogger(database, hostPlatform, PRODUCT_VERSION, currentOperatorState)
    /**
     * The licence write guard is shared by every repository listed after it except the shift
     * repository.
     */
    val writeGuard = LicenseBusinessWriteGuard(licenseService)
    val posRepository = PosRepository(database, writeGuard, ownerAuthorization, operationLogger)
    val orderRepository = OrderRepository(database, writeGuard, ownerAuthorization, operationLogger)
    val memberRepository = MemberRepository(database, writeGuard, ownerAuthorization, operationLogger)
    /**
     * These repositories get the write guard but not the owner authorization; reservations and the
     * queue get no operation logger either.
     */
    val loyaltyRepository = LoyaltyRepository(database, writeGuard, operationLogger)
    val reservationRepository = ReservationRepository(database, writeGuard)
    val queueRepository = QueueRepository(database, writeGuard)
    val expenseRepository = ExpenseRepository(database, writeGuard, ownerAuthorization, operationLogger)
    val comboRepository = ComboRepository(database, writeGuard, ownerAuthorization, operationLogger)
    val shiftRepository = ShiftRepository(database, currentOperatorState)
    /**
     * Inside the initializer, backupManager refers to the constructor parameter, so the platform
     * manager is wrapped with the owner PIN check and logging under the same name.
     */
    val backupManager = OwnerProtectedBackupManager(backupManager, ownerAuthorization, operationLogger)
}

/**
 * Chosen from the navigation: shows the page, opens Settings at its first section, and forgets a
 * cashier target table that a reservation's arrival handed on.
 */
fun selectHomePage(
    page: androidx.compose.runtime.MutableState<MainPage>,
    settingsSection: androidx.compose.runtime.MutableState<SettingsSection>,
    cashierTargetTableId: androidx.compose.runtime.MutableState<Long?>,
    selected: MainPage,
) {
    // The section is reset only when Settings is entered from another page; tapping Settings again
    // keeps the open section.
    if (selected == MainPage.SETTINGS && page.value != MainPage.SETTINGS) {
        settingsSection.value = SettingsSection.SHOP
    }
    // Every navigation clears the target table, so only the reservation arrival, which sets the
    // page directly, can leave a table for the cashier.
    cashierTargetTableId.value = null
    page.value = selected
}

@Composable
private fun AppShell(
    services: AppServices,
    initialNotice: String?,
    preferenceStore: PreferenceStore,
    backupFilePicker: BackupFilePicker,
    reportFileSaver: ReportFileSaver,
    clipboardService: ClipboardService,
    automaticBackupService: AutoBackupScheduler,
) {
    val page = remember { mutableStateOf(MainPage.HOME) }
    val settingsSection = remember { mutableStateOf(SettingsSection.SHOP) }
    val cashierTargetTableId = remember { mutableStateOf<Long?>(null) }
    // Built once from the three state holders above, so every navigation control shares the same
    // page, section and target table.
    val onSelect = remember { homePageSelector(page, settingsSection, cashierTargetTableId) }
    // Holds the notice from first setup, if any, until the user dismisses it.
    var notice by remember { mutableStateOf(initialNotice) }
    var showOperatorSwitch by remember { mutableStateOf(false) }
    // Stays null until the first emission, which holds back the whole shell below.
    val shopSettings by services.posRepository.observeShopSettings().collectAsState(initial = null)
    val enabledTables by services.posRepository.observeEnabledTables().collectAsState(initial = emptyList())
    val licenseStatus by services.licenseService.status.collectAsState()
    val operator by services.currentOperatorState.current.collectAsState()
    // A read-only licence status goes to the owner log, once per status (the logger keys it).
    LaunchedEffect(licenseStatus) {
        // A null record means this status needs no log entry. A failure to log is swallowed so
        // that it cannot break the shell.
        licenseStatusAuditRecord(licenseStatus, currentTimeMillis())?.let { record ->
            runCatching { services.operationLogger.record(record) }
        }
    }
    // Returns before any layout, so no page, notice dialog or operator switch appears until the
    // shop settings arrive.
    val settings = shopSettings ?: return
    // Rebuilt from the latest settings on each recomposition, so the pages always see the current
    // business mode.
    val config = settings.toAppConfig()

    BoxWithConstraints(Modifier.fillMaxSize()) {
        val widthDp = maxWidth.value
        val compact = usesPhoneLayout(widthDp)
        // The desktop window class switches the dashboard and ledger into their wide layouts.
        val wide = appWindowClass(widthDp) == AppWindowClass.DESKTOP
        // One content lambda serves both layouts. The caller passes a weighted modifier so the
        // page fills the space the navigation leaves.
        val content: @Composable (Modifier) -> Unit = { modifier ->
            Column(modifier) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(settings.shopName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.weight(1f))
                    Text(
                        licenseStatus.message,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (licenseStatus.canWrite) mutedText else MaterialTheme.colorScheme.error,
                    )
                    Spacer(Modifier.width(12.dp))
                    // Tapping the operator name opens the operator switch dialog.
                    Text(
                        "当前：${operator.name}",
                        modifier = Modifier.clickable { showOperatorSwitch = true },
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                // The banner uses the licence message, or READ_ONLY_MESSAGE when that message is
                // blank.
                if (!licenseStatus.canWrite) {
                    AppInfoBanner(
                        message = licenseStatus.message.ifBlank { READ_ONLY_MESSAGE },
                        tone = AppStatusTone.DANGER,
                        modifier = Modifier.padding(horizontal = 16.dp),
                    )
                }
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    when (page.value) {
                        MainPage.HOME -> DashboardScreen(
                            orderRepository = services.orderRepository,
                            memberRepository = services.memberRepository,
                            loyaltyRepository = services.loyaltyRepository,
                            enabledTables = enabledTables,
                            shopSettings = settings,
                            wide = wide,
                            compact = compact,
                            onNavigate = onSelect,
                        )
                        // onStartCashierForTable sets the page directly instead of going through
                        // onSelect, which would clear the target table it has just handed on.
                        MainPage.RESERVATION -> Box(Modifier.padding(if (compact) 12.dp else 18.dp)) { ReservationScreen(
                            config = config,
                            reservationRepository = services.reservationRepository,
                            enabledTables = enabledTables,
                            compact = compact,
                            onOpenSettings = { onSelect(MainPage.SETTINGS) },
                            onStartCashierForTable = { tableId ->
                                page.value = MainPage.CASHIER
                                cashierTargetTableId.value = tableId
                            },
                        ) }
                        MainPage.COMBO -> ComboScreen(services.comboRepository, services.posRepository, compact)
                        MainPage.QUEUE -> QueueScreen(services.queueRepository, compact)
                        // The cashier gets the target table's state holder itself, not its value,
                        // so it can read the table a reservation handed on.
                        MainPage.CASHIER -> CashierScreen(
                            posRepository = services.posRepository,
                            orderRepository = services.orderRepository,
                            memberRepository = services.memberRepository,
                            loyaltyRepository = services.loyaltyRepository,
                            comboRepository = services.comboRepository,
                            reservationRepository = services.reservationRepository,
                            shopSettings = settings,
                            config = config,
                            compact = compact,
                            targetTableId = cashierTargetTableId,
                        )
                        MainPage.LEDGER -> LedgerScreen(
                            orderRepository = services.orderRepository,
                            expenseRepository = services.expenseRepository,
                            memberRepository = services.memberRepository,
                            shiftRepository = services.shiftRepository,
                            shopSettings = settings,
                            reportFileSaver = reportFileSaver,
                            compact = compact,
                            wide = wide,
                        )
                        MainPage.SETTINGS -> SettingsScreen(
                            services = services,
                            settings = settings,
                            config = config,
                            settingsSection = settingsSection,
                            preferenceStore = preferenceStore,
                            backupFilePicker = backupFilePicker,
                            clipboardService = clipboardService,
                            automaticBackupService = automaticBackupService,
                            compact = compact,
                        )
                        else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            // Pages without a screen of their own show only their title.
                            Text(page.value.title, style = MaterialTheme.typography.titleLarge)
                        }
                    }
                }
            }
        }
        // Phone widths put the navigation bar under the content; wider windows put a rail on the
        // left.
        if (compact) {
            Column(Modifier.fillMaxSize()) {
                content(Modifier.weight(1f))
                // The bar is given a fixed height; its items list every MainPage entry in
                // declaration order.
                NavigationBar(Modifier.height(PHONE_BOTTOM_NAVIGATION_HEIGHT_DP.dp)) {
                    MainPage.entries.forEach { p ->
                        NavigationBarItem(
                            selected = page.value == p,
                            onClick = { onSelect(p) },
                            icon = { AppNavigationIcon(p.glyph, p.title, LocalContentColor.current) },
                            label = { Text(p.title) },
                        )
                    }
                }
            }
        } else {
            Row(Modifier.fillMaxSize()) {
                NavigationRail {
                    MainPage.entries.forEach { p ->
                        NavigationRailItem(
                            selected = page.value == p,
                            onClick = { onSelect(p) },
                            icon = { AppNavigationIcon(p.glyph, p.title, LocalContentColor.current) },
                            label = { Text(p.title) },
                        )
                    }
                }
                content(Modifier.weight(1f))
            }
        }
    }
    // The setup notice appears over the pages until it is dismissed.
    notice?.let { text ->
        AlertDialog(
            onDismissRequest = { notice = null },
            confirmButton = { TextButton(onClick = { notice = null }) { Text("知道了") } },
            text = { Text(text) },
        )
    }
    // OperatorSwitchDialog closes itself through onDismiss, which resets the flag.
    if (showOperatorSwitch) {
        OperatorSwitchDialog(
            currentOperatorState = services.currentOperatorState,
            database = services.database,
            onDismiss = { showOperatorSwitch = false },
        )
    }
}

/** First run: business mode, members and stored value, the industry preset; then first setup. */
@Composable
private fun OnboardingScreen(
    posRepository: PosRepository,
    onDone: suspend (AppConfig, String?) -> Unit,
) {
    val scope = rememberCoroutineScope()
    var mode by remember { mutableStateOf(BusinessMode.DINE_IN) }
    var memberEnabled by remember { mutableStateOf(true) }
    var storedValueEnabled by remember { mutableStateOf(false) }
    // Defaults to the first preset, so setup always gets a preset key unless the user picks
    // another.
    var presetKey by remember { mutableStateOf<String?>(INDUSTRY_PRESETS.first().key) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("欢迎使用 $PRODUCT_SHORT_NAME", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text("经营模式", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BusinessMode.entries.forEach { m ->
                FilterChip(selected = mode == m, onClick = { mode = m }, label = { Text(m.displayName) })
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("启用会员", Modifier.weight(1f))
            // Turning members off also turns stored value off, and the switch below is disabled
            // without members, so stored value never stays on without members.
            Switch(checked = memberEnabled, onCheckedChange = {
                memberEnabled = it
                if (!it) storedValueEnabled = false
            })
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("启用会员储值", Modifier.weight(1f))
            Switch(checked = storedValueEnabled, enabled = memberEnabled, onCheckedChange = { storedValueEnabled = it })
        }
        Text("你开什么店", fontWeight = FontWeight.Bold)
        // Presets are laid out in rows of up to four chips; for example, 10 presets give rows of
        // 4, 4 and 2.
        INDUSTRY_PRESETS.chunked(4).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { preset ->
                    FilterChip(
                        selected = presetKey == preset.key,
                        onClick = { presetKey = preset.key },
                        label = { Text(preset.label) },
                    )
                }
            }
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            enabled = !busy,
            onClick = {
                busy = true
                scope.launch {
                    val config = AppConfig(mode, memberEnabled, storedValueEnabled)
                    try {
                        // completeFirstSetup runs on the IO dispatcher, and its result feeds the
                        // notice that is shown after setup.
                        val imported = withContext(Dispatchers.IO) { posRepository.completeFirstSetup(config, presetKey) }
                        onDone(config, buildFirstSetupNotice(presetKey, imported))
                    } catch (e: Exception) {
                        error = e.message ?: e.toString()
                        busy = false
                    }
                }
            },
        ) { Text("开始使用") }
    }
}

/** Asks for the owner PIN whenever the coordinator holds a prompt. */
@Composable
private fun OwnerPinDialog(coordinator: OwnerAuthorizationCoordinator) {
    val prompt by coordinator.prompt.collectAsState()
    // With no pending prompt the dialog is not drawn.
    val current = prompt ?: return
    // The three actions are remembered per coordinator, so recompositions reuse the same callback
    // objects.
    val submit = remember(coordinator) { SubmitPinAction(coordinator) }
    val cancel = remember(coordinator) { CancelPinAction(coordinator) }
    val update = remember(coordinator) { UpdatePinAction(coordinator) }
    // Dismissing the dialog cancels the pending operation, just as the cancel button does.
    AlertDialog(
        onDismissRequest = cancel,
        title = ComposableSingletonsOwnerSecurityScreens.ownerVerificationTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(current.operation.displayName)
                // Each keystroke goes to the coordinator, and the field shows the PIN the prompt
                // holds, masked.
                OutlinedTextField(
                    value = current.pin,
                    onValueChange = update,
                    label = ComposableSingletonsOwnerSecurityScreens.ownerPinFieldLabel,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                current.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { Button(onClick = submit, enabled = !current.busy) { Text("确认") } },
        dismissButton = { TextButton(onClick = cancel, content = ComposableSingletonsOwnerSecurityScreens.pinPromptCancelLabel) },
    )
}
