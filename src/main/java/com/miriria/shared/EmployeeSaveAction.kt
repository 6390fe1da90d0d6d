/*
 * Saves the employee form and refreshes the list. employeeSaveAction updates the edited operator
 * or inserts a new cashier, then clears the form state. It then calls loadEmployees, which
 * launches its own coroutine in scope, so the list may update after the save returns.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.time.Clock

/**
 * 保存员工：编辑时更新姓名与 PIN，新增时以收银员身份插入；完成后收起表单、清空输入并刷新列表。
 */
internal suspend fun employeeSaveAction(
    database: PosDatabase,
    finalPin: String,
    editing: MutableState<OperatorEntity?>,
    name: MutableState<String>,
    showForm: MutableState<Boolean>,
    pin: MutableState<String>,
    scope: CoroutineScope,
    operators: MutableState<List<OperatorEntity>>,
) {
    if (editing.value != null) {
        // copy keeps every other field of the edited operator; only the name and PIN are replaced.
        database.operatorDao().update(editing.value!!.copy(name = name.value, pin = finalPin))
    } else {
        database.operatorDao().insert(
            OperatorEntity(
                name = name.value,
                role = "CASHIER",
                pin = finalPin,
                createdAt = Clock.System.now().toEpochMilliseconds(),
                createdBy = "老板",
            ),
        )
    }
    showForm.value = false
    editing.value = null
    name.value = ""
    pin.value = ""
    loadEmployees(scope, database, operators)
}

/**
 * Reloads every employee into [operators], in the background of [scope].
 */
internal fun loadEmployees(
    scope: CoroutineScope,
    database: PosDatabase,
    operators: MutableState<List<OperatorEntity>>,
) {
    // first() takes one snapshot of observeAll rather than staying subscribed to later changes.
    scope.launch { operators.value = database.operatorDao().observeAll().first() }
}
