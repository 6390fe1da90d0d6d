/*
 * Two Compose dialogs for operator accounts: one switches the current operator, the other creates,
 * edits, enables, disables and deletes cashier accounts. When each dialog first appears, it loads
 * one snapshot of operators from the database's operator DAO. It keeps the selection and form
 * input in remembered MutableState holders. The real work runs in suspend helpers launched on a
 * composition-scoped coroutine, and these helpers are handed the holders themselves rather than
 * their values. Both dialogs cut typed PINs down to at most six digits, and both turn off the
 * platform default dialog width so their own width limits apply.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import compose.icons.FeatherIcons
import compose.icons.feathericons.Edit2
import compose.icons.feathericons.Lock
import compose.icons.feathericons.Trash2
import compose.icons.feathericons.Users
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private val loginButtonLabel: @Composable RowScope.() -> Unit = {
    Text("登录")
}

private val exitToOwnerButtonLabel: @Composable RowScope.() -> Unit = {
    Text("退出到老板")
}

/**
 * Button content lambdas are RowScope extensions because Button and OutlinedButton lay out their
 * content slot in a Row; this one is the switch dialog's dismiss label.
 */
private val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("取消")
}

/**
 * Title content for the employee dialog, shown to the right of the lock icon in its title row.
 */
private val staffAndPermissionsTitle: @Composable () -> Unit = {
    Text("员工与权限", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
}

private val editButtonLabel: @Composable RowScope.() -> Unit = {
    Text("编辑")
}

private val deleteButtonLabel: @Composable RowScope.() -> Unit = {
    Text("删除")
}

private val nameLabel: @Composable () -> Unit = {
    Text("姓名")
}

/**
 * The employee dialog's confirm button swaps between this label and the add-cashier label below,
 * depending on whether the editor is open.
 */
private val saveButtonLabel: @Composable RowScope.() -> Unit = {
    Text("保存")
}

private val addCashierButtonLabel: @Composable RowScope.() -> Unit = {
    Text("新增收银员")
}

/**
 * 切换收银员弹窗。
 * - 老板：列出所有启用收银员 → 点击某人 → 输入 6 位 PIN → 通过则切换身份。
 * - 收银员：只能"退出回老板"，无法跳转到其它收银员。
 */
@Composable
fun OperatorSwitchDialog(
    currentOperatorState: CurrentOperatorState,
    database: PosDatabase,
    onDismiss: () -> Unit,
) {
    // Tied to this composition, so launched sign-in work is cancelled if the dialog leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Collected as Compose state, so a change of operator recomposes the title and picks the owner
    // or cashier branch again.
    val current by currentOperatorState.current.collectAsState()
    val allActive = remember { mutableStateOf<List<OperatorEntity>>(emptyList()) }

    // Keyed on Unit, so it runs once per dialog entry; first() takes a single emission, so
    // accounts added while the dialog is open do not appear until it is reopened.
    LaunchedEffect(Unit) {
        // Until this returns the list is empty, so an owner can briefly see the "no cashier
        // accounts" hint.
        allActive.value = database.operatorDao().observeActive().first()
    }

    // Any role other than OWNER falls into the cashier branch, which only offers a return to the
    // owner.
    val isOwner = current.role == OperatorRole.OWNER

    // 收银员选中后的 PIN 输入状态（老板切换场景）
    val selectedState = remember { mutableStateOf<OperatorEntity?>(null) }
    // The holders are kept beside their delegates so the same MutableState objects can be passed
    // to operatorSwitchSignIn, which runs later in a coroutine and sees their values at that time.
    var selected by selectedState
    val pinState = remember { mutableStateOf("") }
    var pin by pinState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val verifyingState = remember { mutableStateOf(false) }
    // Set to true before the sign-in coroutine starts; it feeds canConfirm, so a second tap cannot
    // start another sign-in while this flag stays true.
    var verifying by verifyingState

    // With the platform default width turned off, the dialog is 92% of the window width, capped at
    // 560dp: a 400dp window gives 368dp, and an 800dp window gives 736dp, which is capped to
    // 560dp.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        FeatherIcons.Users,
                        contentDescription = null,
                        modifier = Modifier.size(19.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    if (isOwner) "切换收银员" else "当前：${current.name}（收银员）",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Owner branch: a list of active operators, then a PIN field once one of them is
                // chosen.
                if (isOwner) {
                    if (allActive.value.isEmpty()) {
                        Text(
                            "暂无收银员账号，请在「设置 → 员工与权限」中添加。",
                            color = mutedText,
                            fontSize = 14.sp,
                        )
                    } else {
                        allActive.value.forEach { op ->
                            val isSelected = selected?.id == op.id
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 6.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(
                                        if (isSelected) MaterialTheme.colorScheme.primaryContainer
                                        else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
                                    )
                                    .clickable {
                                        // Clearing the PIN and error on every pick keeps digits
                                        // typed for one cashier from being sent for another.
                                        selected = op
                                        pin = ""
                                        error = null
                                    }
                                    .padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    op.name,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                )
                            }
                        }
                    }
                    // The PIN field appears only after a selection, and its label names the chosen
                    // operator.
                    selected?.let { chosen ->
                        Spacer(Modifier.height(10.dp))
                        OutlinedTextField(
                            value = pin,
                            onValueChange = { v -> pin = v.filter { it.isDigit() }.take(6); error = null },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("${chosen.name} 的 PIN") },
                            visualTransformation = PasswordVisualTransformation(),
                            singleLine = true,
                        )
                        // Shows whatever message the sign-in helper writes into errorState.
                        error?.let {
                            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp,
                                modifier = Modifier.padding(top = 4.dp))
                        }
                    }
                } else {
                    // Cashier branch: no list and no PIN field, only an explanation of leaving to
                    // the owner identity.
                    Text(
                        "退出后将回到「老板」身份（拥有全部权限）。",
                        color = mutedText,
                        fontSize = 14.sp,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "提示：本机默认即为老板可信模式，收银员登录后才会进入受限模式。",
                        color = mutedText,
                        fontSize = 12.sp,
                    )
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth(0.92f)
            .widthIn(max = 560.dp),
        confirmButton = {
            if (isOwner) {
                // Requires a chosen operator, exactly six digits and no sign-in in flight; "12345"
                // keeps the button disabled.
                val canConfirm = selected != null && pin.length == 6 && !verifying
                Button(
                    onClick = {
                        verifying = true
                        scope.launch {
                            // Receives the state holders rather than their values, so it reads the
                            // current selection and PIN when it runs and can write errorState and
                            // verifyingState back for the dialog to show.
                            operatorSwitchSignIn(currentOperatorState, onDismiss, selectedState, pinState, errorState, verifyingState)
                        }
                    },
                    enabled = canConfirm,
                ) { Text("确认") }
            } else {
                // Leaving to the owner asks for no PIN; the operator state is switched first, and
                // then the dialog closes.
                Button(
                    onClick = {
                        currentOperatorState.signOutToOwner()
                        onDismiss()
                    },
                ) { Text("退出") }
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, content = cancelButtonLabel)
        },
        shape = RoundedCornerShape(AppDimensions.dialogRadius),
        containerColor = MaterialTheme.colorScheme.surface,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    )
}

/**
 * 员工账号管理弹窗。
 *  - 列出全部账号（含已停用）
 *  - 创建收银员（姓名 + 6 位 PIN）
 *  - 启用/停用、改 PIN
 */
@Composable
fun EmployeeManagementDialog(
    database: PosDatabase,
    onDismiss: () -> Unit,
) {
    // Used by the save, toggle and delete helpers, each of which is also handed this scope and the
    // allOps holder.
    val scope = rememberCoroutineScope()
    val allOps = remember { mutableStateOf<List<OperatorEntity>>(emptyList()) }

    // Runs once per dialog entry and takes one emission of observeAll, so inactive accounts are
    // listed too; later changes reach allOps only if a helper writes to it.
    LaunchedEffect(Unit) {
        allOps.value = database.operatorDao().observeAll().first()
    }

    // Holders are kept for the fields that employeeSaveAction receives; error is a plain delegate
    // because only this composable sets it.
    val showEditorState = remember { mutableStateOf(false) }
    var showEditor by showEditorState
    val editingState = remember { mutableStateOf<OperatorEntity?>(null) }
    var editing by editingState
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val pinState = remember { mutableStateOf("") }
    var pin by pinState
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        FeatherIcons.Lock,
                        contentDescription = null,
                        modifier = Modifier.size(19.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
                Spacer(Modifier.width(10.dp))
                staffAndPermissionsTitle()
            }
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A single dialog switches between the account list and the editor form; the
                // confirm and dismiss buttons change meaning with showEditor.
                if (!showEditor) {
                    if (allOps.value.isEmpty()) {
                        Text(
                            "暂无员工账号。收银员登录后可被限制只能开单、结账、查报表，退款/储值/设置等需老板密钥授权。",
                            color = mutedText,
                            fontSize = 14.sp,
                        )
                    } else {
                        allOps.value.forEach { op ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text(
                                    op.name,
                                    modifier = Modifier.weight(1f),
                                    fontWeight = FontWeight.Bold,
                                )
                                // Inactive accounts stay listed with a marker, and the toggle
                                // button next to them reads "enable" instead of "disable".
                                if (!op.isActive) {
                                    Text("（已停用）", color = mutedText, fontSize = 12.sp)
                                }
                                // Editing preloads the name but leaves the PIN empty, which the
                                // save path treats as "keep the current PIN".
                                TextButton(
                                    onClick = {
                                        editing = op
                                        name = op.name
                                        pin = ""
                                        error = null
                                        showEditor = true
                                    },
                                ) { Icon(FeatherIcons.Edit2, contentDescription = null, modifier = Modifier.size(14.dp)); Spacer(Modifier.width(4.dp)); Text("改", fontSize = 13.sp) }
                                // The operator captured for this row is passed as it was at
                                // composition, together with the scope and the list holder.
                                TextButton(
                                    onClick = {
                                        // 切换启用/停用，不动 PIN
                                        scope.launch { employeeToggleAction(database, op, scope, allOps) }
                                    },
                                ) { Text(if (op.isActive) "停用" else "启用") }
                                // The delete helper gets the same arguments as the toggle helper.
                                TextButton(
                                    onClick = {
                                        scope.launch { employeeDeleteAction(database, op, scope, allOps) }
                                    },
                                ) { Icon(FeatherIcons.Trash2, contentDescription = "删除", modifier = Modifier.size(14.dp)); Spacer(Modifier.width(4.dp)); Text("删", fontSize = 13.sp) }
                            }
                        }
                    }
                } else {
                    // Any edit to the name clears the error, so a stale "enter a name" message
                    // disappears as the user types.
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it; error = null },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("姓名*") },
                        singleLine = true,
                    )
                    Spacer(Modifier.height(10.dp))
                    // Uses the same digit-only, six-character filter as the switch dialog; the
                    // label tells an editor that a blank PIN keeps the old one.
                    OutlinedTextField(
                        value = pin,
                        onValueChange = { pin = it.filter { d -> d.isDigit() }.take(6); error = null },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(if (editing != null) "新 PIN（留空则不修改）" else "PIN（6 位数字）") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    error?.let {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 13.sp,
                            modifier = Modifier.padding(top = 6.dp),
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (showEditor) {
                        // return@Button leaves only this click lambda, so the editor stays open
                        // with the error shown.
                        if (name.isBlank()) { error = "请输入姓名。"; return@Button }
                        // A blank entry falls back to the edited account's stored PIN, or to ""
                        // when creating: creating with no PIN gives "" and fails the next check,
                        // while editing with no PIN reuses the old PIN.
                        val updatedPin = if (pin.isBlank()) editing?.pin ?: "" else pin
                        // The field already drops non-digits, so length alone decides validity:
                        // "123" is rejected and "123456" passes.
                        if (updatedPin.length != 6) { error = "PIN 需为 6 位数字。"; return@Button }
                        scope.launch {
                            // The validated PIN is passed directly, while the name, editing
                            // target, editor flag and PIN field are passed as holders for the
                            // helper to read or reset.
                            employeeSaveAction(database, updatedPin, editingState, nameState, showEditorState, pinState, scope, allOps)
                        }
                    } else {
                        // editing = null marks the form as creating a new account, which also
                        // selects the six-digit PIN label.
                        editing = null
                        name = ""
                        pin = ""
                        error = null
                        showEditor = true
                    }
                },
                content = if (showEditor) saveButtonLabel else addCashierButtonLabel,
            )
        },
        dismissButton = {
            OutlinedButton(
                onClick = {
                    if (showEditor) {
                        // Cancel in editor mode returns to the list without closing the dialog and
                        // clears every form field, so the next open starts empty.
                        showEditor = false
                        editing = null
                        name = ""
                        pin = ""
                        error = null
                    } else {
                        // The dialog itself closes only when its dismiss button is pressed from
                        // the list view.
                        onDismiss()
                    }
                },
            ) { Text(if (showEditor) "取消" else "关闭") }
        },
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .widthIn(max = 760.dp),
        shape = RoundedCornerShape(AppDimensions.dialogRadius),
        containerColor = MaterialTheme.colorScheme.surface,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    )
}
