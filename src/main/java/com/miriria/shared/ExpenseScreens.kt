/*
 * Compose screens for listing, adding, editing and deleting one day's expenses, all backed by an
 * ExpenseRepository. ExpenseRecordsScreen owns the selected date and which dialog is open; it
 * observes the repository's records for that date and opens the editor, the delete confirmation or
 * the date-entry dialog in response to card and toolbar buttons. ExpenseEditorDialog hands the raw
 * field text to repository.save, which does the parsing and checking, and reports the saved entity
 * back so the list can jump to its date. Date navigation and the date-entry dialog both keep the
 * selected date from passing today.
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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

@Composable
fun ExpenseRecordsScreen(repository: ExpenseRepository, initialDate: LocalDate, compact: Boolean, onBack: () -> Unit) {
    // A null editing value means the editor opens in create mode; deleting being non-null is what
    // shows the delete confirmation.
    var date by remember { mutableStateOf(initialDate) }; var editing by remember { mutableStateOf<ExpenseEntity?>(null) }; var showEditor by remember { mutableStateOf(false) }
    val deletingState = remember { mutableStateOf<ExpenseEntity?>(null) }; var deleting by deletingState; var showDatePicker by remember { mutableStateOf(false) }; val messageState = remember { mutableStateOf<String?>(null) }; var message by messageState
    // The flow is remembered per date and repository, so changing the date swaps to a new query.
    // collectAsState starts from an empty list, so the empty state can show briefly before the
    // first emission arrives.
    val today = currentDeviceDate(); val records by remember(date, repository) { repository.observeForDate(date) }.collectAsState(emptyList()); val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(verticalAlignment = Alignment.CenterVertically) { OutlinedButton(onBack, Modifier.height(AppDimensions.touchTarget), content = ComposableSingletonsExpenseScreensKt.backToLedgerButtonLabel); Spacer(Modifier.weight(1f)); Button({ editing = null; showEditor = true }, Modifier.height(AppDimensions.touchTarget)) { Text("登记支出") } }
        Spacer(Modifier.height(if (compact) 8.dp else 12.dp)); PageTitle("支出记录", "查看、修改和删除每天的真实支出", compact)
        ExpenseDateNavigation(date, today, compact, { date = it; message = null }) { showDatePicker = true }
        message?.let { Text(it, color = successGreen, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp)) }
        Spacer(Modifier.height(if (compact) 10.dp else 10.dp))
        // Both the empty-state action and the top button clear editing before opening the editor,
        // so a stale record is never edited by mistake.
        if (records.isEmpty()) AppEmptyState("当天暂无支出", "点下面的按钮，把采购、工资、水电这些实际花出去的钱记下来。", action = AppEmptyAction("登记支出") { editing = null; showEditor = true })
        else records.forEach { expense -> ExpenseRecordCard(expense, compact, { editing = expense; showEditor = true }, { deleting = expense }); Spacer(Modifier.height(8.dp)) }
        Spacer(Modifier.height((if (compact) phoneBottomSafeSpacerDp(true) else 16).dp))
    }
    // After a save, the screen moves to the saved expense's date so the record stays visible even
    // if its date was changed in the editor. The message is chosen from editing before editing is
    // cleared; reversing these steps would report every edit as a creation.
    if (showEditor) ExpenseEditorDialog(repository, editing, date, compact, { showEditor = false }, { expense -> date = LocalDate.parse(expense.expenseDate); showEditor = false; message = expenseOperationMessage(if (editing == null) "created" else "updated"); editing = null })
    // The delete runs in a coroutine, and the confirmation stays open until repository.delete
    // returns; only then are the message and deleting updated. A refused write or authorization
    // shows its message.
    deleting?.let { expense -> AlertDialog(onDismissRequest = { deleting = null }, confirmButton = { TextButton(onClick = { scope.launch { runCatching { deleteExpenseFromRecords(repository, expense, deletingState, messageState) }.onFailure { message = it.message } } }, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)) { Text("删除") } }, dismissButton = { TextButton({ deleting = null }) { Text("取消") } }, title = { Text("删除支出") }, text = { Text("确定删除“${expenseCategoryName(expense.categoryCode)}” ${formatCents(expense.amountCents)} 吗？") }) }
    // Picking a date also clears the status message, as the navigation buttons do, so an old
    // success note never shows against another day.
    if (showDatePicker) ExpenseDateInputDialog(date, today, { showDatePicker = false }) { date = it; showDatePicker = false; message = null }
}

/**
 * Day navigation: the previous-day button has no lower limit, while next-day is enabled only while
 * selectedDate is before today. For example, with today's date selected it is disabled, so the
 * buttons cannot move into the future.
 */
@Composable
fun ExpenseDateNavigation(selectedDate: LocalDate, today: LocalDate, compact: Boolean, onDateChange: (LocalDate) -> Unit, onChooseDate: () -> Unit) {
    Column {
        Text(selectedDate.toString(), fontWeight = FontWeight.Bold, fontSize = if (compact) 20.sp else 22.sp)
        Spacer(Modifier.height(if (compact) 6.dp else 6.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // On compact layouts the arrows become chevron icons, with the label kept as their
            // description.
            OutlinedButton({ onDateChange(selectedDate.plus(-1, DateTimeUnit.DAY)) }, Modifier.weight(1f).height(AppDimensions.touchTarget)) { if (compact) AppChevronIcon(AppChevronDirection.LEFT, "前一天") else Text("前一天", maxLines = 1) }
            OutlinedButton({ onDateChange(today) }, Modifier.weight(1f).height(AppDimensions.touchTarget)) { Text("今天", maxLines = 1) }
            OutlinedButton({ onDateChange(selectedDate.plus(1, DateTimeUnit.DAY)) }, Modifier.weight(1f).height(AppDimensions.touchTarget), enabled = selectedDate < today) { if (compact) AppChevronIcon(AppChevronDirection.RIGHT, "后一天") else Text("后一天", maxLines = 1) }
            OutlinedButton(onChooseDate, Modifier.weight(1f).height(AppDimensions.touchTarget)) { Text(if (compact) "日期" else "选择日期", maxLines = 1) }
        }
    }
}

/**
 * One expense as a card, showing category, amount in the warning colour, date and an optional
 * note, with edit and delete actions that only call back to the caller.
 */
@Composable
private fun ExpenseRecordCard(expense: ExpenseEntity, compact: Boolean, onEdit: () -> Unit, onDelete: () -> Unit) {
    AppCard(Modifier.fillMaxWidth(), compact, PaddingValues(0.dp)) {
        Column(Modifier.fillMaxWidth().padding(if (compact) 12.dp else 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) { Text(expenseCategoryName(expense.categoryCode), fontWeight = FontWeight.Bold, fontSize = if (compact) 17.sp else 18.sp); Spacer(Modifier.weight(1f)); Text(formatCents(expense.amountCents), color = warningAmber, fontWeight = FontWeight.Bold, fontSize = if (compact) 18.sp else 20.sp) }
            Text(expense.expenseDate, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            // The note row appears only for non-blank notes and is cut to one line with an
            // ellipsis.
            if (expense.note.isNotBlank()) { Spacer(Modifier.height(4.dp)); Text(expense.note, fontSize = if (compact) 14.sp else 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            Spacer(Modifier.height(if (compact) 6.dp else 6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onEdit, Modifier.weight(1f).height(AppDimensions.touchTarget)) { Text("编辑") }
                TextButton(onDelete, Modifier.weight(1f).height(AppDimensions.touchTarget), colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)) { Text("删除") }
            }
        }
    }
}

/**
 * Fields are remembered per existing record, so opening a different record resets them, while
 * error and saving are not keyed. A categoryCode that matches no ExpenseCategory name falls back
 * to INGREDIENT, as does a new expense. Amount and date stay as plain text; all parsing and
 * checking happen inside repository.save, and any exception it throws is shown through its
 * message.
 */
@Composable
fun ExpenseEditorDialog(repository: ExpenseRepository, existing: ExpenseEntity?, defaultDate: LocalDate, compact: Boolean, onDismiss: () -> Unit, onSaved: (ExpenseEntity) -> Unit) {
    val categoryState = remember(existing) { mutableStateOf(existing?.categoryCode?.let { code -> ExpenseCategory.entries.firstOrNull { it.name == code } } ?: ExpenseCategory.INGREDIENT) }; var category by categoryState
    val amountState = remember(existing) { mutableStateOf(existing?.let { expenseAmountInput(it.amountCents) }.orEmpty()) }; var amount by amountState
    val dateState = remember(existing, defaultDate) { mutableStateOf(existing?.expenseDate ?: defaultDate.toString()) }; var date by dateState
    val noteState = remember(existing) { mutableStateOf(existing?.note.orEmpty()) }; var note by noteState; val errorState = remember { mutableStateOf<String?>(null) }; var error by errorState; val savingState = remember { mutableStateOf(false) }; var saving by savingState
    val scope = rememberCoroutineScope()
    // Outside taps and back are ignored while a save is running, so the dialog cannot close
    // partway through.
    AlertDialog(onDismissRequest = { if (!saving) onDismiss() }, title = { Text(if (existing == null) "登记支出" else "修改支出", fontWeight = FontWeight.Bold) }, text = {
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 8.dp)) {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp) }
            Text("支出分类", fontWeight = FontWeight.SemiBold)
            // Categories are laid out in a grid of two columns on compact screens and three
            // otherwise.
            val columnCount = if (compact) 2 else 3
            ExpenseCategory.entries.chunked(columnCount).forEach { rowItems -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 8.dp), verticalAlignment = Alignment.Top) {
                rowItems.forEach { item -> if (category == item) Button({ category = item }, Modifier.weight(1f).heightIn(min = AppDimensions.touchTarget)) { Text(item.displayName, fontSize = if (compact) 13.sp else 14.sp, maxLines = 1) } else OutlinedButton({ category = item }, Modifier.weight(1f).heightIn(min = AppDimensions.touchTarget)) { Text(item.displayName, fontSize = if (compact) 13.sp else 14.sp, maxLines = 1) } }
                // A short final row is padded with weighted spacers. With three columns and two
                // items left, one spacer keeps those buttons the same width as the full rows
                // above.
                repeat(columnCount - rowItems.size) { Spacer(Modifier.weight(1f)) }
            } }
            // The decimal keyboard is only an input hint; any typed text still reaches save
            // unchanged.
            OutlinedTextField(amount, { amount = it; error = null }, expenseSingleLineModifier(compact), label = { Text("金额") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            OutlinedTextField(date, { date = it; error = null }, expenseSingleLineModifier(compact), label = { Text("日期") }, singleLine = true)
            OutlinedTextField(note, { note = it; error = null }, if (compact) Modifier.fillMaxWidth().heightIn(min = PHONE_MULTILINE_INPUT_MIN_HEIGHT_DP.dp, max = PHONE_MULTILINE_INPUT_MAX_HEIGHT_DP.dp) else Modifier.fillMaxWidth(), label = { Text("备注") }, minLines = if (compact) 2 else 2, maxLines = 3)
        }
    }, confirmButton = { Button({ saving = true; scope.launch { runCatching { saveExpenseFromEditor(repository, existing, onSaved, categoryState, amountState, dateState, noteState, errorState, savingState) }.onFailure { saving = false; error = it.message } } }, enabled = !saving) { Text(if (saving) "正在保存" else "保存") } }, dismissButton = { TextButton(onDismiss, enabled = !saving) { Text("取消") } })
}

/**
 * Free-text date entry: the text is trimmed and parsed as an ISO date. Unparseable text and dates
 * after today each set an error and keep the dialog open.
 */
@Composable
fun ExpenseDateInputDialog(initial: LocalDate, today: LocalDate, onDismiss: () -> Unit, onConfirm: (LocalDate) -> Unit) {
    var text by remember(initial) { mutableStateOf(initial.toString()) }; var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(onDismissRequest = onDismiss, title = { Text("选择日期") }, text = {
        Column {
            OutlinedTextField(text, { text = it; error = null }, Modifier.fillMaxWidth().heightIn(min = 56.dp), label = { Text("日期") }, singleLine = true)
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 6.dp)) }
        }
    }, confirmButton = { Button({ val parsed = runCatching { LocalDate.parse(text.trim()) }.getOrNull(); error = when { parsed == null -> "请输入有效日期，例如2026-07-30。"; parsed > today -> "不能选择未来日期。"; else -> null }; if (error == null) onConfirm(requireNotNull(parsed)) }) { Text("确定") } }, dismissButton = { TextButton(onDismiss) { Text("取消") } })
}

/**
 * Compact layouts give single-line fields a minimum height so they match the fixed-height controls
 * around them.
 */
private fun expenseSingleLineModifier(compact: Boolean) = if (compact) Modifier.fillMaxWidth().heightIn(min = PHONE_SINGLE_LINE_INPUT_MIN_HEIGHT_DP.dp) else Modifier.fillMaxWidth()
/**
 * Turns cents into editable text with two decimal places for non-negative amounts. For example,
 * 12345 gives 123.45, and 5 gives 0 and 05, joined as 0.05.
 */
fun expenseAmountInput(cents: Long): String = "${cents / 100}.${(cents % 100).toString().padStart(2, '0')}"
