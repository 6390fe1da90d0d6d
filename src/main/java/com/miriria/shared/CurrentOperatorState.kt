/*
 * Tracks which operator is present and publishes it as a StateFlow that starts as the owner.
 * signIn checks a stored operator's active flag and PIN, switches the current value and saves the
 * id to metadata. signOutToOwner resets to the owner and saves an empty id. restoreLast reads the
 * saved id back. Saves are launched on a private IO scope and serialized by a mutex.
 */
package com.miriria.shared

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 全局当前操作员状态。默认 OWNER；员工登录成功后切换；signOutToOwner 回到 OWNER；
 * 上次在场操作员 id 持久化在 app_metadata，restoreLast 恢复现场（前提是人员卡仍 ACTIVE）。
 *
 * KEY_LAST_OPERATOR 以 companion const 暴露。
 */
class CurrentOperatorState(
    private val operatorDao: OperatorDao,
    private val posDao: PosDao,
) {
    private val _current = MutableStateFlow(defaultOwner())
    val current: StateFlow<CurrentOperator> = _current
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Each undispatched launch queues for this fair lock in call order, so rapid sign-in and
     * sign-out writes land in sequence and the latest id is written last.
     */
    private val persistMutex = Mutex()

    fun isOwner(): Boolean = _current.value.role == OperatorRole.OWNER

    suspend fun restoreLast() {
        val lastId = withContext(Dispatchers.IO) {
            // A missing or non-numeric value, including the empty id saved on sign-out, yields
            // null, so the current operator stays as it is.
            posDao.getMetadata(KEY_LAST_OPERATOR)?.value?.toLongOrNull()
        } ?: return
        val entity = withContext(Dispatchers.IO) { operatorDao.getById(lastId) } ?: return
        if (entity.isActive) {
            _current.value = CurrentOperator(
                id = entity.id.toString(),
                name = entity.name,
                role = OperatorRole.valueOf(entity.role),
            )
        }
    }

    suspend fun signIn(operatorId: Long, pin: String): Boolean {
        return withContext(Dispatchers.IO) {
            val entity = operatorDao.getById(operatorId) ?: return@withContext false
            // An unknown id, an inactive operator or a PIN mismatch returns false and leaves the
            // current operator unchanged.
            if (!entity.isActive || entity.pin != pin) return@withContext false
            _current.value = CurrentOperator(
                id = entity.id.toString(),
                name = entity.name,
                role = OperatorRole.valueOf(entity.role),
            )
            // This save is fire-and-forget, so signIn returns true without waiting for the write
            // to finish.
            persistLast(entity.id.toString())
            true
        }
    }

    fun signOutToOwner() {
        _current.value = defaultOwner()
        // The empty id makes the next restoreLast return early, so the session stays with the
        // owner.
        runCatching { persistLast("") }
    }

    private fun persistLast(id: String) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            persistMutex.withLock {
                // 持久化失败不影响当前状态
                runCatching {
                    posDao.saveMetadata(AppMetadataEntity(KEY_LAST_OPERATOR, id))
                }
            }
        }
    }

    private fun defaultOwner(): CurrentOperator = CurrentOperator(
        id = "",
        name = "老板",
        role = OperatorRole.OWNER,
    )

    companion object {
        const val KEY_LAST_OPERATOR = "last_operator_id"
    }
}
