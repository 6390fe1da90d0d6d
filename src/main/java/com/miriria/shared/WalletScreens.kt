/*
 * Renders the dialogs for recording offline wallet money movements: a member top-up form, a
 * filterable wallet history list, and a reversal dialog opened from a history row. Both
 * money-changing dialogs use the same two-step flow. The first confirm press validates locally and
 * moves from FORM to FINAL_CONFIRM, and the second sets submitting and launches the
 * repository-backed submit function in a coroutine. That function receives the MutableState
 * holders themselves rather than their current values. While submitting is true, both buttons are
 * disabled and outside-tap dismissal is ignored.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Top-up dialog: collects an amount in yuan, one of three payment methods and an optional note,
 * and shows the balance after the top-up before asking for a final confirmation that the money was
 * actually received.
 */
@Composable
fun MemberTopUpDialog(
    member: MemberListItem,
    repository: MemberRepository,
    compact: Boolean,
    onDismiss: () -> Unit,
    onSuccess: (String) -> Unit
) {
    // The wallet is null until the flow first emits, so every balance shown or checked below falls
    // back to 0 until then.
    val wallet by repository.observeWallet(member.id).collectAsState(initial = null)
    // Each state holder is remembered with member.id as key, so opening the dialog for another
    // member starts from an empty form on the FORM step. The holder objects are kept alongside the
    // delegated vars because they are passed to memberTopUpSubmit.
    val amountState = remember(member.id) { mutableStateOf("") }
    var amountText by amountState
    val paymentState = remember(member.id) { mutableStateOf(PaymentMethod.CASH) }
    var paymentMethod by paymentState
    val noteState = remember(member.id) { mutableStateOf("") }
    var note by noteState
    val errorState = remember(member.id) { mutableStateOf<String?>(null) }
    var error by errorState
    val stepState = remember(member.id) { mutableStateOf(MoneyDialogStep.FORM) }
    var step by stepState
    val submittingState = remember(member.id) { mutableStateOf(false) }
    var submitting by submittingState
    // Built once per member id and reused for every submission from this dialog instance, so a
    // retry after a failed attempt sends the same key, e.g. "TOPUP-UI:7:<millis at first
    // composition>".
    val requestKey = remember(member.id) { "TOPUP-UI:${member.id}:${Clock.System.now().toEpochMilliseconds()}" }
    // Re-parsed on every recomposition. It is null whenever parseTopUpFen throws, which hides the
    // projected balance line in the form.
    val amountFen = runCatching { parseTopUpFen(amountText) }.getOrNull()
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = { if (!submitting) onDismiss() },
        confirmButton = {
            Button(
                enabled = !submitting,
                onClick = {
                if (step == MoneyDialogStep.FORM) {
                        // Runs three checks in order: the amount parses, the trimmed note has at
                        // most 200 characters, and the resulting balance stays within
                        // MAX_WALLET_BALANCE_FEN. The first exception's message becomes the error
                        // text. For example, a 201-character note fails the second check even when
                        // the amount is valid.
                        runCatching {
                        val amount = parseTopUpFen(amountText)
                        require(note.trim().length <= 200) { "备注不能超过200字。" }
                        // With no wallet loaded yet, the limit is checked against the amount
                        // alone.
                        require((wallet?.balanceFen ?: 0L) + amount <= MAX_WALLET_BALANCE_FEN) {
                            "充值后余额不能超过¥1,000,000.00。"
                        }
                        }.onSuccess {
                            // Only the step advances; the parsed amount is not stored. The confirm
                            // step reads amountFen again from the unchanged amountText.
                            step = MoneyDialogStep.FINAL_CONFIRM
                        }.onFailure {
                            error = it.message ?: "充值信息不正确。"
                        }
                } else {
                    // Set before the coroutine starts, so the next recomposition disables both
                    // buttons and blocks dismissal while the request is in flight.
                    submitting = true
                    scope.launch {
                        memberTopUpSubmit(onSuccess, repository, member, requestKey, amountState, paymentState, noteState, errorState, stepState, submittingState)
                    }
                }
                }
            ) { Text(if (submitting) "正在登记" else if (step == MoneyDialogStep.FORM) "确认充值" else "确认已实际收款") }
        },
        dismissButton = {
            TextButton(
                enabled = !submitting,
                onClick = {
                if (step == MoneyDialogStep.FINAL_CONFIRM) step = MoneyDialogStep.FORM else onDismiss()
            }) { Text(if (step == MoneyDialogStep.FINAL_CONFIRM) "返回修改" else "取消") }
        },
        title = {
            Text(
                if (step == MoneyDialogStep.FORM) "会员充值" else "再次确认充值",
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text("${member.name} · ${member.phone}", fontWeight = FontWeight.SemiBold)
                Text(
                    "当前余额：${formatCents(wallet?.balanceFen ?: 0L)}",
                    color = successGreen,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(10.dp))
                // In this dialog the error text is rendered only on the FORM step.
                if (step == MoneyDialogStep.FORM) {
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error); Spacer(Modifier.height(6.dp)) }
                    OutlinedTextField(
                        amountText,
                        {
                            // Any edit clears the previous validation message.
                            amountText = it
                            error = null
                        },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                        label = { Text("充值金额（元）") },
                        singleLine = true
                    )
                    Spacer(Modifier.height(8.dp))
                    Text("线下收款方式", fontWeight = FontWeight.SemiBold)
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        // Only cash, WeChat and Alipay are offered here, whatever other
                        // PaymentMethod values exist. The selected one is drawn as a filled button
                        // and the others as outlined buttons.
                        listOf(PaymentMethod.CASH, PaymentMethod.WECHAT, PaymentMethod.ALIPAY).forEach { method ->
                            if (paymentMethod == method) {
                                Button(onClick = { paymentMethod = method }, modifier = Modifier.weight(1f).height(48.dp)) { Text(method.displayName) }
                            } else {
                                OutlinedButton(onClick = { paymentMethod = method }, modifier = Modifier.weight(1f).height(48.dp)) { Text(method.displayName) }
                            }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        note,
                        {
                            note = it
                            error = null
                        },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 70.dp),
                        label = { Text("备注（可选）") },
                        singleLine = false,
                        maxLines = 3,
                        minLines = 2
                    )
                    // Shown only while the amount text parses. It adds the parsed fen to the
                    // current balance, or to 0 if the wallet has not loaded.
                    amountFen?.let { amount ->
                        Text(
                            "充值后余额：${formatCents((wallet?.balanceFen ?: 0L) + amount)}",
                            modifier = Modifier.padding(top = 8.dp),
                            color = successGreen,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Text(
                        "本软件只登记线下充值，不会自动向微信、支付宝或银行发起收款，请确认已经实际收到顾客款项。",
                        modifier = Modifier.padding(top = 10.dp),
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 13.sp
                    )
                } else {
                    // The amount text passed validation to reach this step and cannot be edited
                    // here, so amountFen normally parses; the ?: 0L only guards the type.
                    Text("充值金额：${formatCents(amountFen ?: 0L)}")
                    Text("收款方式：${paymentMethod.displayName}")
                    Text(
                        "充值后余额：${formatCents((wallet?.balanceFen ?: 0L) + (amountFen ?: 0L))}",
                        color = successGreen,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "充值登记后不可编辑或删除。请再次确认已经实际收到款项。",
                        color = MaterialTheme.colorScheme.error,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    )
}

/**
 * History dialog: shows the current balance, type filter buttons, one card per wallet transaction,
 * and a reversal action on top-up rows that are still reversible.
 */
@Composable
fun WalletHistoryDialog(
    member: MemberListItem,
    repository: MemberRepository,
    compact: Boolean,
    onDismiss: () -> Unit,
    onMessage: (String) -> Unit
) {
    // null means no filter. The value is passed into observeWalletTransactions, so the repository
    // does the filtering.
    var selectedType by remember(member.id) { mutableStateOf<WalletBusinessType?>(null) }
    val transactions by repository.observeWalletTransactions(member.id, selectedType)
        .collectAsState(initial = emptyList())
    val topUps by repository.observeTopUps(member.id).collectAsState(initial = emptyList())
    val wallet by repository.observeWallet(member.id).collectAsState(initial = null)
    // A non-null value opens ReverseTopUpDialog for that top-up. It is remembered without a key,
    // so it is not tied to member.id.
    var reversalTarget by remember { mutableStateOf<MemberTopUpEntity?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("${member.name}的余额明细", fontWeight = FontWeight.Bold) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    "当前余额 ${formatCents(wallet?.balanceFen ?: 0L)}",
                    color = successGreen,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
                // Each pair maps a filter value to its button label; the null entry shows all
                // types.
                val filters = listOf(null to "全部", WalletBusinessType.TOP_UP to "充值", WalletBusinessType.ORDER_PAYMENT to "消费", WalletBusinessType.ORDER_REFUND to "退款", WalletBusinessType.TOP_UP_REVERSAL to "充值撤销")
                // Compact layouts wrap the five filters into two rows (全部/充值/消费, then 退款/充值撤销).
                // Wider layouts show a single row of five.
                filters.chunked(if (compact) 3 else 5).forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { (type, label) ->
                            TextButton(onClick = { selectedType = type }, modifier = Modifier.weight(1f).height(48.dp)) {
                                Text(label, color = if (selectedType == type) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
                            }
                        }
                    }
                }
                // Because the initial value is emptyList(), the empty state also appears briefly
                // before the first emission.
                if (transactions.isEmpty()) {
                    AppEmptyState("暂无余额流水", "充值、余额消费、订单退款或充值撤销后会显示在这里。")
                }
                transactions.forEach { row ->
                    AppCard(Modifier.fillMaxWidth().padding(vertical = 4.dp), compact, PaddingValues(0.dp)) {
                        Column(Modifier.padding(10.dp)) {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                                // The business type is stored as an enum name string. An unmatched
                                // name falls back to the generic label instead of throwing.
                                val kind = WalletBusinessType.entries.firstOrNull { it.name == row.businessType }
                                Text(kind?.displayName ?: "余额变动", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                                // Only positive amounts get a "+". A zero delta is shown unsigned
                                // but in green, because the colour test uses >= 0.
                                Text((if (row.amountDeltaFen > 0) "+" else "") + formatCents(row.amountDeltaFen), color = if (row.amountDeltaFen >= 0) successGreen else MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                            }
                            Text("${formatCents(row.balanceBeforeFen)} → ${formatCents(row.balanceAfterFen)} · ${formatWalletTime(row.createdAt)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            row.relatedOrderId?.let { Text("关联订单：${orderNumberSnapshot(it)}", fontSize = 12.sp) }
                            row.relatedTopUpId?.let { Text("充值记录：#$it", fontSize = 12.sp) }
                            // A stored method name that is not a PaymentMethod is shown as the raw
                            // string.
                            row.externalPaymentMethod?.let { Text("方式：${runCatching { PaymentMethod.valueOf(it).displayName }.getOrDefault(it)}", fontSize = 12.sp) }
                            if (row.note.isNotBlank()) Text("备注：${row.note}", fontSize = 12.sp)
                            // The reversal button needs the linked top-up to be found in the
                            // separately observed topUps list and not yet reversed. If that list
                            // has not loaded, neither the button nor the reversed note appears.
                            if (row.businessType == WalletBusinessType.TOP_UP.name) {
                                val topUp = row.relatedTopUpId?.let { id -> topUps.firstOrNull { it.id == id } }
                                if (topUp != null && !topUp.isReversed) TextButton(onClick = { reversalTarget = topUp }, modifier = Modifier.height(48.dp)) { Text("撤销整笔充值") }
                                if (topUp?.isReversed == true) Text("该充值已撤销", color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = { Button(onClick = onDismiss) { Text("关闭") } }
    )
    // Drawn after the history dialog, so it appears over it. On success, the target is cleared
    // before the message is forwarded, which closes the reversal dialog.
    reversalTarget?.let { topUp ->
        ReverseTopUpDialog(
            member = member,
            topUp = topUp,
            repository = repository,
            onDismiss = { reversalTarget = null },
            onSuccess = {
                reversalTarget = null
                onMessage(it)
            }
        )
    }
}

/**
 * Reversal dialog for one whole top-up. The user picks a reason and adds a note, then confirms a
 * second time that the money was refunded offline.
 */
@Composable
private fun ReverseTopUpDialog(
    member: MemberListItem,
    topUp: MemberTopUpEntity,
    repository: MemberRepository,
    onDismiss: () -> Unit,
    onSuccess: (String) -> Unit
) {
    // State is keyed by topUp.id, so choosing a different top-up resets the reason, note, step and
    // error.
    val reasonState = remember(topUp.id) { mutableStateOf(TopUpReversalReason.ENTRY_ERROR) }
    var reason by reasonState
    val noteState = remember(topUp.id) { mutableStateOf("") }
    var note by noteState
    val stepState = remember(topUp.id) { mutableStateOf(MoneyDialogStep.FORM) }
    var step by stepState
    val submittingState = remember(topUp.id) { mutableStateOf(false) }
    var submitting by submittingState
    val errorState = remember(topUp.id) { mutableStateOf<String?>(null) }
    var error by errorState
    // Fixed for the life of this top-up's dialog, so retries reuse it, e.g.
    // "TOPUP-REVERSAL-UI:42:<millis at first composition>".
    val requestKey = remember(topUp.id) { "TOPUP-REVERSAL-UI:${topUp.id}:${Clock.System.now().toEpochMilliseconds()}" }
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = { if (!submitting) onDismiss() },
        title = { Text(if (step == MoneyDialogStep.FORM) "撤销整笔充值" else "再次确认撤销", fontWeight = FontWeight.Bold) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text("${member.name} · 原充值${formatCents(topUp.amountFen)} · ${PaymentMethod.valueOf(topUp.paymentMethod).displayName}")
                // Unlike the top-up dialog, the error shows on both steps, so a submit failure is
                // visible after the failure handler returns the dialog to FORM.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                if (step == MoneyDialogStep.FORM) {
                    Text("撤销原因", modifier = Modifier.padding(top = 8.dp), fontWeight = FontWeight.SemiBold)
                    // Reasons are laid out two per row.
                    TopUpReversalReason.entries.chunked(2).forEach { row ->
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                            row.forEach { itemReason ->
                                if (reason == itemReason) Button(onClick = { reason = itemReason }, modifier = Modifier.weight(1f).heightIn(min = 48.dp)) { Text(itemReason.displayName, fontSize = 12.sp) }
                                else OutlinedButton(onClick = { reason = itemReason }, modifier = Modifier.weight(1f).heightIn(min = 48.dp)) { Text(itemReason.displayName, fontSize = 12.sp) }
                            }
                            // Pads an odd last row so its single button keeps half width instead
                            // of stretching across the row.
                            if (row.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                    OutlinedTextField(note, { note = it; error = null }, modifier = Modifier.fillMaxWidth(), label = { Text("备注") }, singleLine = false, maxLines = 3, minLines = 2)
                    Text("软件只登记充值撤销，不会自动向顾客退回现金、微信或支付宝款项，请确认已经实际退款。", modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                } else {
                    Text("撤销后不能修改或重复撤销。请确认已实际退回${formatCents(topUp.amountFen)}。", modifier = Modifier.padding(top = 10.dp), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                }
            }
        },
        confirmButton = {
            Button(enabled = !submitting, onClick = {
                if (step == MoneyDialogStep.FORM) {
                    // The trimmed note is capped at 200 characters. It must be non-empty only when
                    // the reason is OTHER; every other reason accepts a blank note.
                    runCatching {
                        require(note.trim().length <= 200) { "备注不能超过200字。" }
                        if (reason == TopUpReversalReason.OTHER) require(note.trim().isNotEmpty()) { "选择其他原因时，请填写备注。" }
                    }.onSuccess {
                        step = MoneyDialogStep.FINAL_CONFIRM
                    }.onFailure {
                        error = it.message ?: "撤销信息不正确。"
                    }
                } else {
                    submitting = true
                    scope.launch {
                    // Any exception from the submit goes back to the FORM step, re-enables the
                    // buttons and shows its message or a generic retry hint. The request key is
                    // unchanged for the next attempt.
                    runCatching { reverseTopUpSubmit(repository, topUp, requestKey, onSuccess, reasonState, noteState, stepState, submittingState, errorState) }
                        .onFailure { error = it.message ?: "充值撤销失败，请刷新后重试。"; step = MoneyDialogStep.FORM; submitting = false }
                    }
                }
            }) { Text(if (submitting) "正在撤销" else if (step == MoneyDialogStep.FORM) "确认撤销" else "确认已实际退款") }
        },
        dismissButton = { TextButton(enabled = !submitting, onClick = { if (step == MoneyDialogStep.FINAL_CONFIRM) step = MoneyDialogStep.FORM else onDismiss() }) { Text(if (step == MoneyDialogStep.FINAL_CONFIRM) "返回修改" else "取消") } }
    )
}

/**
 * Converts epoch millis to local date-time in the device's time zone and keeps "YYYY-MM-DD HH:MM".
 * LocalDateTime's ISO text has its 'T' replaced by a space, and take(16) drops any seconds and
 * fractions.
 */
private fun formatWalletTime(epochMillis: Long): String =
    Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(TimeZone.currentSystemDefault())
        .toString().replace('T', ' ').take(16)
