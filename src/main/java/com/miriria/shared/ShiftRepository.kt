/*
 * Keeps a cashier shift open in the database for the current operator and computes each shift's
 * totals. A coroutine started at construction watches the operator flow. It opens a shift when
 * none is open, and it closes the old shift and opens a new one when the operator changes.
 * handover does the same close-then-open on demand and records the counted cash. getSummary
 * queries orders, payments, refunds and top-ups between a shift's start and its end, or the
 * current time if the shift is still open.
 */
package com.miriria.shared

import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * 班次仓储 —— 收银员交接班的核心。
 *
 * 设计：**自动随操作者生命周期**。它订阅 [CurrentOperatorState]：没有进行中的班次时
 * 为当前操作者开班，操作者一旦变化，自动结算旧班次+开启新班次。`handover()` 处理交班时
 * 记录清点的现金并立即开新班。
 *
 * 日结点数复用 [computeShiftSummary]。
 */
class ShiftRepository(
    private val database: PosDatabase,
    private val currentOperatorState: CurrentOperatorState,
) {

    /**
     * SupervisorJob stops one failed child coroutine from cancelling the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal val shiftDao = database.shiftDao()

    init {
        // 监听操作者变化，自动维持「一班对一人」。
        scope.launch {
            currentOperatorState.current.collect { op ->
                val open = shiftDao.getOpenShift()
                val now = Clock.System.now().toEpochMilliseconds()
                when {
                    open == null -> shiftDao.insert(newShift(op, now))
                    // If the open shift already belongs to this operator, no branch matches and
                    // the shift simply continues.
                    open.operatorId != op.id -> {
                        // 操作者变了 → 旧班自动结算，开新班。
                        shiftDao.closeShift(open.id, now, null, "")
                        shiftDao.insert(newShift(op, now))
                    }
                }
            }
        }
    }

    /**
     * Every new shift starts with a zero opening float and status "OPEN". The role is stored as
     * its enum name.
     */
    internal fun newShift(op: CurrentOperator, now: Long) = ShiftEntity(
        operatorId = op.id,
        operatorName = op.name,
        role = op.role.name,
        startedAt = now,
        status = "OPEN",
        openingFloatFen = 0L,
    )

    /** 交接班：关闭当前班（可记录收银员清点的现金），立即为当前操作者开新班。 */
    suspend fun handover(closingFloatFen: Long?, note: String?): ShiftEntity {
        // Throws IllegalStateException when no shift is open.
        val open = shiftDao.getOpenShift() ?: error("当前没有进行中的班次，无法交班")
        val now = Clock.System.now().toEpochMilliseconds()
        shiftDao.closeShift(open.id, now, closingFloatFen, note.orEmpty())
        shiftDao.insert(newShift(currentOperatorState.current.value, now))
        // Returns a local copy carrying the closing values instead of re-reading the stored row.
        return open.copy(
            endedAt = now, status = "CLOSED",
            closingFloatFen = closingFloatFen, note = note.orEmpty(),
        )
    }

    /** 当前进行中的班次（无则 null）。 */
    suspend fun getCurrentShift(): ShiftEntity? = shiftDao.getOpenShift()

    /** 计算指定班次日结：订单数、营业额、退款及按支付方式分解的点数。 */
    suspend fun getSummary(shift: ShiftEntity): ShiftSummary {
        val start = shift.startedAt
        val end = shift.endedAt ?: Clock.System.now().toEpochMilliseconds()
        val paymentsByMethod = shiftDao.paymentTotalsByMethod(start, end)
            .associate { it.method to it.total }
        val refundsByMethod = shiftDao.refundTotalsByMethod(start, end)
            .associate { it.method to it.total }

        return computeShiftSummary(
            orderCount = shiftDao.orderCount(start, end),
            grossRevenueFen = shiftDao.grossRevenueFen(start, end),
            refundTotalFen = shiftDao.refundTotalFen(start, end),
            paymentByMethod = paymentsByMethod,
            refundByMethod = refundsByMethod,
            memberTopUpFen = shiftDao.memberTopUpTotalFen(start, end),
            openingFloatFen = shift.openingFloatFen,
            closingFloatFen = shift.closingFloatFen,
        )
    }

    /** 已关闭班次流。 */
    fun observeClosedShifts(limit: Int = 50): Flow<List<ShiftEntity>> =
        shiftDao.observeClosed(limit)
}
