/*
 * Reads and writes table reservations through the database's reservation DAO, turning a calendar
 * date into an epoch-millisecond window for the observe queries. Every write method first asks the
 * write guard for access, so a refusal surfaces as that guard's exception before any database
 * work. Create and update trim and validate the draft inside saveReservation, which turns rule
 * failures into ValidationError results. Cancel and arrive skip that wrapper, so their errors
 * reach the caller as thrown exceptions.
 */
package com.miriria.shared

import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus

class ReservationRepository(
    private val database: PosDatabase,
    private val writeGuard: BusinessWriteGuard = AllowAllBusinessWriteGuard
) {
    private val dao = database.reservationDao()

    /**
     * The window runs from the start of the date to the start of the next date in the device's
     * default zone, so a 23- or 25-hour day still gets its real length.
     */
    fun observeReservationsForDate(date: LocalDate): Flow<List<ReservationEntity>> {
        val zone = TimeZone.currentSystemDefault()
        return dao.observeReservationsForDate(
            startAt = date.atStartOfDayIn(zone).toEpochMilliseconds(),
            endAt = date.plus(1, DateTimeUnit.DAY).atStartOfDayIn(zone).toEpochMilliseconds()
        )
    }

    fun observeBookedReservationsForDate(date: LocalDate): Flow<List<ReservationEntity>> {
        val zone = TimeZone.currentSystemDefault()
        return dao.observeBookedReservationsForRange(
            startAt = date.atStartOfDayIn(zone).toEpochMilliseconds(),
            endAt = date.plus(1, DateTimeUnit.DAY).atStartOfDayIn(zone).toEpochMilliseconds()
        )
    }

    /**
     * The guard is called outside saveReservation, so a denial is thrown rather than turned into a
     * ValidationError.
     */
    suspend fun create(draft: ReservationDraft): ReservationSaveResult {
        writeGuard.requireWriteAccess()
        return saveReservation {
            val validated = validate(draft)
            val now = Clock.System.now().toEpochMilliseconds()
            dao.createReservation(
                ReservationEntity(
                    customerName = validated.customerName,
                    phone = validated.phone,
                    partySize = validated.partySize,
                    arrivalAt = validated.arrivalAt,
                    expectedEndAt = validated.expectedEndAt,
                    tableId = validated.tableId,
                    tableNameSnapshot = "",
                    remark = validated.remark,
                    createdAt = now,
                    updatedAt = now
                )
            )
        }
    }

    /**
     * Only a reservation still in the booked state is expected to change; the DAO decides the
     * result for any other state.
     */
    suspend fun update(id: Long, draft: ReservationDraft): ReservationSaveResult {
        writeGuard.requireWriteAccess()
        return saveReservation {
            val validated = validate(draft)
            val now = Clock.System.now().toEpochMilliseconds()
            dao.updateBookedReservation(
                id = id,
                updated = ReservationEntity(
                    customerName = validated.customerName,
                    phone = validated.phone,
                    partySize = validated.partySize,
                    arrivalAt = validated.arrivalAt,
                    expectedEndAt = validated.expectedEndAt,
                    tableId = validated.tableId,
                    tableNameSnapshot = "",
                    remark = validated.remark,
                    createdAt = now,
                    updatedAt = now
                )
            )
        }
    }

    suspend fun cancel(id: Long) {
        writeGuard.requireWriteAccess()
        val now = Clock.System.now().toEpochMilliseconds()
        // The count of changed rows shows whether a booked reservation with this id existed; 0
        // throws IllegalStateException straight to the caller.
        val updated = dao.cancelBookedReservation(id, now)
        check(updated == 1) { "只有待到店预约可以取消。" }
    }

    suspend fun arrive(id: Long): ReservationArrivalResult {
        writeGuard.requireWriteAccess()
        return dao.arriveReservation(
            id = id,
            now = Clock.System.now().toEpochMilliseconds()
        )
    }

    /**
     * Trims text fields before measuring them, so a name of 40 letters plus padding spaces still
     * passes, and returns the draft with the trimmed values.
     */
    private fun validate(draft: ReservationDraft): ReservationDraft {
        val customerName = draft.customerName.trim()
        val phone = draft.phone.trim()
        val remark = draft.remark.trim()
        require(customerName.isNotEmpty()) { "顾客姓名不能为空。" }
        require(customerName.length <= 40) { "顾客姓名不能超过40个字。" }
        require(phone.isNotEmpty()) { "联系电话不能为空。" }
        require(phone.length <= 30 && phone.matches(Regex("[0-9+\\-\\s]+"))) {
            "联系电话只能包含数字、空格、短横线或加号。"
        }
        require(draft.partySize in 1..99) { "就餐人数必须是1到99之间的整数。" }
        require(draft.arrivalAt > 0) { "请选择有效的到店时间。" }
        // Equal times are rejected: arrival 1000 and end 1000 fails.
        require(draft.expectedEndAt > draft.arrivalAt) { "预计结束时间必须晚于到店时间。" }
        require(draft.tableId > 0) { "请选择已启用的桌台。" }
        require(remark.length <= 200) { "备注不能超过200个字。" }
        return draft.copy(
            customerName = customerName,
            phone = phone,
            remark = remark
        )
    }

    // Maps validation and state errors to user messages; cancellation is always rethrown.
    private suspend fun saveReservation(block: suspend () -> ReservationSaveResult): ReservationSaveResult {
        // java.util.concurrent.CancellationException extends IllegalStateException, so its catch
        // must come first or cancelling would come back as a ValidationError.
        return try {
            block()
        } catch (error: CancellationException) {
            throw error
        } catch (error: IllegalArgumentException) {
            ReservationSaveResult.ValidationError(error.message ?: "预约资料不正确，请检查后重试。")
        } catch (error: IllegalStateException) {
            ReservationSaveResult.ValidationError(error.message ?: "预约状态已变化，请刷新后重试。")
        } catch (error: Throwable) {
            // Any other error becomes Failure and its message is dropped.
            ReservationSaveResult.Failure
        }
    }
}
