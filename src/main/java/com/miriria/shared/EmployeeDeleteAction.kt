/*
 * Deletes one operator row by id, then reloads the operator list into the shared state through
 * loadEmployees.
 */
package com.miriria.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun employeeDeleteAction(
    database: PosDatabase,
    op: OperatorEntity,
    scope: CoroutineScope,
    operators: MutableState<List<OperatorEntity>>,
) {
    database.operatorDao().delete(op.id)
    loadEmployees(scope, database, operators)
}
