/*
 * Flips one operator's isActive flag by writing back a copy, then reloads the operator list into
 * the shared state.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun employeeToggleAction(
    database: PosDatabase,
    op: OperatorEntity,
    scope: CoroutineScope,
    operators: MutableState<List<OperatorEntity>>,
) {
    database.operatorDao().update(op.copy(isActive = !op.isActive))
    loadEmployees(scope, database, operators)
}
