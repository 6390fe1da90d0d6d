/*
 * Wraps the expense DAO so that reads take a LocalDate turned into a stored date key, while writes
 * run the write guard, validate the input and return result objects instead of throwing. Deletes
 * also require sensitive-action authorization and write an owner operation record once the row is
 * gone. currentDeviceDate gives the default "today" used when validating a save.
 */
package com.miriria.shared

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import kotlin.time.Instant

class ExpenseRepository(
    private val database: PosDatabase,
    private val writeGuard: BusinessWriteGuard = AllowAllBusinessWriteGuard,
    private val sensitiveGateway: SensitiveActionGateway = AllowAllSensitiveActionGateway,
    private val operationLogger: OwnerOperationLogger = NoOpOwnerOperationLogger
) {
    private val dao: ExpenseDao = database.expenseDao()

    fun observeForDate(date: LocalDate): Flow<List<ExpenseEntity>> {
        return dao.observeForDate(expenseDateKey(date))
    }

    fun observeTotalForDate(date: LocalDate): Flow<Long> {
        return dao.observeTotalForDate(expenseDateKey(date))
    }

    fun observeCategorySummary(date: LocalDate): Flow<List<ExpenseCategorySummary>> {
        return dao.observeCategorySummary(expenseDateKey(date))
    }

    /**
     * Unlike the per-date methods, these range methods pass the raw strings through unchanged, so
     * callers must supply them already in the stored key format.
     */
    fun observeTotalForRange(startDate: String, endDate: String): Flow<Long> {
        return dao.observeTotalForRange(startDate, endDate)
    }

    suspend fun getTotalForRange(startDate: String, endDate: String): Long {
        return dao.getTotalForRange(startDate, endDate)
    }

    suspend fun save(
        existing: ExpenseEntity?,
        category: ExpenseCategory,
        amountText: String,
        expenseDateText: String,
        note: String,
        today: LocalDate = currentDeviceDate()
    ): ExpenseSaveResult {
        // The guard runs outside the try, so a denial reaches the caller as an exception rather
        // than as a result object.
        writeGuard.requireWriteAccess()
        return try {
            val amount = parseExpenseAmountToCents(amountText)
            // Any parse failure becomes IllegalArgumentException, so the handler below reports it
            // as a ValidationError.
            val date = try {
                LocalDate.parse(expenseDateText.trim())
            } catch (error: Throwable) {
                throw IllegalArgumentException("支出日期格式应为yyyy-MM-dd。")
            }
            // A date equal to today is accepted; only later dates are rejected.
            require(date <= today) { "支出日期不能晚于今天。" }
            val cleanNote = note.trim()
            // The limit applies to the trimmed text, so surrounding whitespace never counts.
            require(cleanNote.length <= 200) { "备注不能超过200字。" }
            val now = Clock.System.now().toEpochMilliseconds()

            if (existing == null) {
                val entity = ExpenseEntity(
                    amountCents = amount,
                    categoryCode = category.name,
                    expenseDate = expenseDateKey(date),
                    note = cleanNote,
                    createdAt = now,
                    updatedAt = now
                )
                val id = dao.insert(entity)
                // check throws IllegalStateException, which the handler below turns into a
                // ValidationError carrying this message.
                check(id > 0L) { "支出保存失败，请稍后重试。" }
                return ExpenseSaveResult.Saved(entity.copy(id = id))
            }

            // The stored row only has to still exist; the caller's copy is what gets written back.
            dao.getById(existing.id)
                ?: throw IllegalArgumentException("支出记录不存在或已被删除。")
            // Copying the caller's entity keeps its id and createdAt; only the edited fields and
            // updatedAt change.
            val updated = existing.copy(
                amountCents = amount,
                categoryCode = category.name,
                expenseDate = expenseDateKey(date),
                note = cleanNote,
                updatedAt = now
            )
            val count = dao.update(updated)
            check(count == 1) { "支出保存失败，请稍后重试。" }
            ExpenseSaveResult.Saved(updated)
        } catch (error: IllegalArgumentException) {
            ExpenseSaveResult.ValidationError(error.message ?: "支出资料不正确，请检查后重试。")
        } catch (error: IllegalStateException) {
            // java.util.concurrent.CancellationException extends IllegalStateException, so without
            // this rethrow a coroutine cancellation would be reported as a validation error.
            if (error is CancellationException) throw error
            ExpenseSaveResult.ValidationError(error.message ?: "支出记录状态已变化，请刷新后重试。")
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            ExpenseSaveResult.Failure
        }
    }

    suspend fun delete(id: Long): ExpenseDeleteResult {
        writeGuard.requireWriteAccess()
        // The row is read before deletion so its category and amount are still available for the
        // log summary.
        val target = dao.getById(id) ?: return ExpenseDeleteResult.NotFound
        // Authorization happens outside the try, so a refusal propagates to the caller instead of
        // becoming Failure.
        val evidence = sensitiveGateway.authorize(SensitiveOperation.DELETE_EXPENSE).requireEvidence()
        return try {
            val count = dao.deleteById(id)
            // A count other than one means the row vanished between the lookup and the delete.
            if (count != 1) return ExpenseDeleteResult.NotFound
            // The log is written only after a successful delete, and any exception it throws is
            // also reported as Failure. The business key adds the current milliseconds, so
            // deleting the same id twice produces distinct keys.
            operationLogger.record(
                OwnerOperationRecord(
                    operation = SensitiveOperation.DELETE_EXPENSE,
                    result = "SUCCESS",
                    targetType = "EXPENSE",
                    targetId = id.toString(),
                    targetSummary = "${expenseCategoryLabel(target.categoryCode)} ${formatCents(target.amountCents)}",
                    amountFen = target.amountCents,
                    verifiedByPin = evidence.verifiedByPin,
                    businessKey = "DELETE-EXPENSE:$id:${Clock.System.now().toEpochMilliseconds()}"
                )
            )
            ExpenseDeleteResult.Deleted
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            ExpenseDeleteResult.Failure
        }
    }
}

/**
 * Converts epoch milliseconds to the device's local calendar date, so the result depends on the
 * zone. For example, 0 ms gives 1970-01-01 in UTC+8 but 1969-12-31 in UTC-5.
 */
fun currentDeviceDate(
    nowMillis: Long = Clock.System.now().toEpochMilliseconds()
): LocalDate {
    return Instant.fromEpochMilliseconds(nowMillis)
        .toLocalDateTime(TimeZone.currentSystemDefault())
        .date
}
