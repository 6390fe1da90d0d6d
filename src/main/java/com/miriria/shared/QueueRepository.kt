/*
 * Manages a numbered waiting-list queue in the database: issuing tickets, calling them, and
 * closing them as skipped or done. Each of the four write methods first passes the write guard.
 * New numbers are the highest stored number plus one. Status changes must update exactly one row
 * or they throw.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.Clock

class QueueRepository(
    private val database: PosDatabase,
    private val writeGuard: BusinessWriteGuard = AllowAllBusinessWriteGuard
) {
    private val dao = database.queueDao()
    private val ticketMutex = Mutex()

    fun observeActiveTickets(): Flow<List<QueueTicketEntity>> = dao.observeActiveTickets()

    /**
     * Reads outside the mutex, so this only previews the next number: a stored maximum of 41
     * yields 42, which a concurrent takeTicket may claim first.
     */
    suspend fun nextTicketNo(): Int = (dao.maxTicketNo() + 1)

    suspend fun takeTicket(
        partySize: Int,
        note: String?
    ): QueueTicketEntity {
        writeGuard.requireWriteAccess()
        val now = Clock.System.now().toEpochMilliseconds()
        // Holding the mutex across read-max and insert keeps two callers on this repository from
        // getting the same number.
        val id = ticketMutex.withLock {
            val ticketNo = dao.maxTicketNo() + 1
            dao.insertTicket(
                QueueTicketEntity(
                    ticketNo = ticketNo,
                    partySize = partySize,
                    note = note.orEmpty(),
                    createdAt = now
                )
            )
        }
        if (id <= 0) throw IllegalArgumentException("取号失败，请重试。")
        // Re-reads the inserted row to return it with its database-assigned id.
        return dao.getTicket(id) ?: error("取号后无法读取号码。")
    }

    suspend fun callTicket(id: Long) {
        writeGuard.requireWriteAccess()
        val now = Clock.System.now().toEpochMilliseconds()
        val updated = dao.markCalled(id, "CALLED", now)
        if (updated != 1) {
            throw IllegalStateException("该号码不存在或已结束。")
        }
    }

    suspend fun skipTicket(id: Long) {
        writeGuard.requireWriteAccess()
        val now = Clock.System.now().toEpochMilliseconds()
        // Any row count other than 1 is rejected.
        val updated = dao.markFinished(id, "SKIPPED", now)
        if (updated != 1) {
            throw IllegalStateException("该号码不存在或已结束。")
        }
    }

    suspend fun completeTicket(id: Long) {
        writeGuard.requireWriteAccess()
        val now = Clock.System.now().toEpochMilliseconds()
        val updated = dao.markFinished(id, "DONE", now)
        if (updated != 1) {
            throw IllegalStateException("该号码不存在或已结束。")
        }
    }
}
