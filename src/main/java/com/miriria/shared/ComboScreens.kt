/*
 * Compose screens for saved dish combos: a management screen, an editor dialog and a quick-add
 * picker. ComboScreen collects the combo list from ComboRepository and opens ComboEditorDialog
 * with the combo being edited and its item rows. The editor keeps picked dishes as a
 * dishId-to-quantity map and returns them through onSave as ComboItemInput rows. ComboScreen then
 * saves through saveComboAction and deletes through deleteComboAction, both run by launchReporting
 * so errors land in one shared message state. ComboQuickAddSheet only renders the list and hands
 * the tapped combo to its caller.
 */
package com.miriria.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

// 快捷组合功能：保存常用组合，收银时一键整组加入订单。

/**
 * 「组合」板块：列出所有常用组合，支持新建/编辑/删除。
 */
@Composable
fun ComboScreen(comboRepository: ComboRepository, dishRepository: PosRepository, compact: Boolean) {
    // The scope is bound to this composition, so save, delete and item loads started from clicks
    // are cancelled once the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Until the flow first emits, the list is empty, so the empty banner can flash briefly on
    // first display.
    val combos by comboRepository.observeCombos().collectAsState(initial = emptyList())

    // 编辑中的组合（null 表示新建）及其菜品行
    val showEditorDialogState = remember { mutableStateOf(false) }
    // Both the State object and a delegated var are kept: the var reads and writes it here, and
    // the State object itself is passed to saveComboAction.
    var showEditorDialog by showEditorDialogState
    val editingComboState = remember { mutableStateOf<ComboDefEntity?>(null) }
    // A null value means the editor is creating a new combo rather than editing one.
    var editingCombo by editingComboState
    var editingItems by remember { mutableStateOf<List<ComboItemEntity>>(emptyList()) }
    // 删除二次确认中的组合
    val deletingComboState = remember { mutableStateOf<ComboDefEntity?>(null) }
    // A non-null value is what shows the delete confirmation dialog below.
    var deletingCombo by deletingComboState
    // Shared by both launchReporting calls and shown by UiMessageDialog at the end.
    val failure = remember { mutableStateOf<UiMessage?>(null) }

    // 缓存各组合的菜品条数，供列表行展示"共 N 样菜"
    val itemCounts = remember { mutableStateMapOf<Long, Int>() }
    // This re-runs whenever a new combo list arrives, cancelling any unfinished run, and calls
    // getItems once per combo in sequence. Entries are only added or overwritten, so lookups go by
    // the ids currently listed.
    LaunchedEffect(combos) {
        combos.forEach { combo ->
            itemCounts[combo.id] = comboRepository.getItems(combo.id).size
        }
    }

    // Compact layouts use 12dp padding, others 18dp.
    Column(
        modifier = Modifier.fillMaxSize().padding(if (compact) 12.dp else 18.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("常用组合", fontWeight = FontWeight.Bold, style = if (compact) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleLarge)
            Spacer(Modifier.weight(1f))
            // Creating a new combo clears both the combo and its rows, so the editor opens with a
            // blank name and no dishes picked.
            Button(onClick = {
                editingCombo = null
                editingItems = emptyList()
                showEditorDialog = true
            }) {
                Text("新建组合")
            }
        }
        Spacer(Modifier.height(12.dp))
        // This is also true before the first emission, not only when no combos are saved.
        if (combos.isEmpty()) {
            AppInfoBanner("还没有常用组合。把常一起点的几样菜存成一个组合，收银时点一下就能整组加入订单，省得每次挨个加。", AppStatusTone.NEUTRAL)
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keying by id keeps each row's state attached to its combo when the list reorders
                // or shrinks.
                items(combos, key = { combo -> combo.id }) { combo ->
                    AppCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(combo.name, fontWeight = FontWeight.Bold)
                                // Shows 0 until the count effect above has filled this id in.
                                Text("共 ${itemCounts[combo.id] ?: 0} 样菜", color = AppColors.textSecondary, fontSize = 12.sp)
                            }
                            TextButton(onClick = {
                                // 打开编辑窗前先把已有菜品行取出来回填：showEditorDialog is set last,
                                // after getItems returns, so the editor never opens with a stale list.
                                scope.launch {
                                    editingItems = comboRepository.getItems(combo.id)
                                    editingCombo = combo
                                    showEditorDialog = true
                                }
                            }) { Text("编辑") }
                            // This only marks the combo; nothing is removed until the dialog's
                            // confirm button is pressed.
                            TextButton(onClick = {
                                deletingCombo = combo
                            }) { Text("删除", color = AppColors.danger) }
                        }
                    }
                }
            }
        }
    }

    // The dialog leaves composition when the flag is false, so its remembered name, query and
    // selection start fresh each time it opens.
    if (showEditorDialog) {
        ComboEditorDialog(
            existing = editingCombo,
            existingItems = editingItems,
            dishRepository = dishRepository,
            onDismiss = { showEditorDialog = false },
            onSave = { name, items ->
                scope.launchReporting(failure) {
                    // The editing combo and dialog flag are handed over as State holders rather
                    // than current values, so the action reads and writes them after its suspend
                    // work; the dialog stays open until something clears the flag.
                    saveComboAction(comboRepository, name, items, editingComboState, showEditorDialogState)
                }
            }
        )
    }

    // 删除二次确认框
    if (deletingCombo != null) {
        // Tapping outside or pressing cancel both just clear deletingCombo, which hides this
        // dialog.
        AlertDialog(
            onDismissRequest = { deletingCombo = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launchReporting(failure) {
                        // The combo to delete is read through the State holder, not captured when
                        // the button was composed.
                        deleteComboAction(comboRepository, deletingComboState)
                    }
                }) { Text("删除", color = AppColors.danger) }
            },
            dismissButton = {
                TextButton(onClick = { deletingCombo = null }) { Text("取消") }
            },
            title = { Text("删除组合") },
            text = { Text("确定删除「${deletingCombo!!.name}」？该组合下的菜品明细会一并删除，已结账的历史订单不受影响。") },
        )
    }
    // Shows whatever message either launchReporting call put into failure.
    UiMessageDialog(failure)
}

/**
 * 编辑（新建/修改）组合的弹窗：输入组合名 + 勾选菜品 + 设每个菜品的数量。
 * 选中的菜品和它们的数量会一次性通过 [onSave] 交回调用方保存。
 */
@Composable
private fun ComboEditorDialog(
    existing: ComboDefEntity?,
    existingItems: List<ComboItemEntity>,
    dishRepository: PosRepository,
    onDismiss: () -> Unit,
    onSave: (name: String, items: List<ComboItemInput>) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Initialised once from the combo being edited, or empty for a new one; it is trimmed only
    // when saved.
    var name by remember { mutableStateOf(existing?.name ?: "") }
    // 可选的全部菜品（收集进来一次性订阅，搜索时在内存里过滤）
    val dishes by dishRepository.observeDishes().collectAsState(initial = emptyList())
    var query by remember { mutableStateOf("") }
    // 已选菜品：dishId -> quantity。用 map 方便按 id 增减数量。
    val selection = remember { mutableStateMapOf<Long, Int>() }

    // 回填已有组合的菜品（进入编辑时）
    LaunchedEffect(existingItems) {
        // Clearing first means a new existingItems list replaces the selection instead of merging
        // with it; for a new combo the list is empty, so nothing is picked.
        selection.clear()
        // If two rows share a dishId, the later quantity wins: rows (5,2) then (5,3) leave dish 5
        // at 3.
        existingItems.forEach { selection[it.dishId] = it.quantity }
    }

    // 按名称过滤后的可选菜品
    val filtered = remember(dishes, query) {
        // The query is matched as a trimmed, case-insensitive substring: "  soup " matches "Hot
        // Soup". A blank query shows every dish.
        if (query.isBlank()) dishes else dishes.filter { it.name.contains(query.trim(), ignoreCase = true) }
    }

    // The save button stays disabled until the name has non-blank text and at least one dish is
    // picked, so onSave never gets an empty name or item list.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    // 把 map 转成保存用的菜品行列表
                    val items = selection.map { ComboItemInput(it.key, it.value) }
                    onSave(name.trim(), items)
                },
                enabled = name.isNotBlank() && selection.isNotEmpty(),
            ) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(if (existing == null) "新建组合" else "编辑组合") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), label = { Text("组合名称 例如：招牌菜组合") }, singleLine = true)
                Spacer(Modifier.height(10.dp))
                // 菜品搜索
                OutlinedTextField(value = query, onValueChange = { query = it }, modifier = Modifier.fillMaxWidth(), label = { Text("搜索菜品（点一下加入组合）") }, singleLine = true)
                Spacer(Modifier.height(8.dp))
                // This message also appears before the dish flow first emits.
                if (filtered.isEmpty()) {
                    Text("没有匹配的菜品。", color = AppColors.textSecondary, fontSize = 13.sp)
                } else {
                    // A fixed 280dp height gives the list bounded space to scroll inside the
                    // dialog's column.
                    LazyColumn(modifier = Modifier.fillMaxWidth().height(280.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The selection is keyed by dish id, not by the visible list, so picks
                        // survive when a search hides those dishes. Pick and increase both add
                        // one; decreasing from 1 gives 0, which removes the entry and turns the
                        // row back into its add button.
                        items(filtered, key = { dish -> dish.id }) { dish ->
                            ComboDishRow(
                                dishName = dish.name,
                                priceCents = dish.priceCents,
                                quantity = selection[dish.id] ?: 0,
                                isSelected = selection.containsKey(dish.id),
                                onPick = { selection[dish.id] = (selection[dish.id] ?: 0) + 1 },
                                onIncrease = { selection[dish.id] = (selection[dish.id] ?: 0) + 1 },
                                onDecrease = {
                                    val next = (selection[dish.id] ?: 0) - 1
                                    if (next <= 0) selection.remove(dish.id) else selection[dish.id] = next
                                },
                            )
                        }
                    }
                }
            }
        }
    )
}

/**
 * One dish row of the combo editor: name and price, then a single add button while the dish is not
 * picked, or − / count / + controls once it is.
 */
@Composable
private fun ComboDishRow(
    dishName: String,
    priceCents: Long,
    quantity: Int,
    isSelected: Boolean,
    onPick: () -> Unit,
    onIncrease: () -> Unit,
    onDecrease: () -> Unit,
) {
    // Picked dishes get the soft primary background so they stand out from unpicked rows.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        color = if (isSelected) AppColors.primarySoft else MaterialTheme.colorScheme.surface,
        border = CardDefaults.outlinedCardBorder(),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted column takes the remaining width, pushing the controls to the right
            // edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(dishName, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // The price arrives in cents and is formatted by formatCents.
                Text(text = formatCents(priceCents), fontSize = 12.sp, color = AppColors.textSecondary)
            }
            // The editor derives isSelected from map membership, so whenever this branch shows,
            // the count is at least 1.
            if (isSelected) {
                IconButton(onClick = onDecrease) { Text("−", fontSize = 18.sp, fontWeight = FontWeight.Bold) }
                Text(
                    quantity.toString(),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 6.dp),
                )
                IconButton(onClick = onIncrease) { Text("+", fontSize = 18.sp, fontWeight = FontWeight.Bold) }
            } else {
                // The first tap picks the dish, which switches this row to the − / count / +
                // controls.
                OutlinedButton(onClick = onPick) { Text("+", fontWeight = FontWeight.Bold) }
            }
        }
    }
}

/**
 * 「一键加入组合」选择弹窗：列出所有组合，点一个就整组加入当前订单。
 */
@Composable
fun ComboQuickAddSheet(
    combos: List<ComboDefEntity>,
    onDismiss: () -> Unit,
    onPick: (ComboDefEntity) -> Unit,
) {
    // The close button only dismisses; a tap on a combo calls onPick and leaves closing the sheet
    // to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        title = { Text("一键加入组合") },
        text = {
            if (combos.isEmpty()) {
                // Shown when the caller passes an empty combo list, pointing the user to the combo
                // page.
                Text("还没有保存的组合。请先到「组合」页新建一个组合（选好几样菜、起个名），这里就能一键整组加入订单。", color = AppColors.textSecondary)
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The whole card is clickable, and rows are keyed by combo id.
                    items(combos, key = { combo -> combo.id }) { combo ->
                        AppCard(modifier = Modifier.fillMaxWidth().clickable { onPick(combo) }) {
                            Column {
                                // Long names are cut to one line with an ellipsis.
                                Text(combo.name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Spacer(Modifier.height(2.dp))
                                Text("点一下整组加入当前订单", color = AppColors.textSecondary, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        }
    )
}
