/*
 * Declares the Room queries for queue tickets: an observable list of tickets in WAITING or CALLED,
 * an insert, the highest ticket number ever issued, a lookup by id, and two updates that set a
 * status together with a call or finish time.
 */
package com.miriria.shared

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface QueueDao {
    /** 취소/손님 도착 제외한 활성 대기(대기+호출) queue. */
    @Query("SELECT * FROM queue_tickets WHERE status IN ('WAITING', 'CALLED') ORDER BY created_at, id")
    fun observeActiveTickets(): Flow<List<QueueTicketEntity>>

    /**
     * ABORT makes a constraint conflict fail the insert with an exception instead of replacing a
     * row; the returned Long is the row id of the inserted ticket.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertTicket(ticket: QueueTicketEntity): Long

    /** 발행됐던 모든 번호 중 최댓값; 없으면 0. */
    @Query("SELECT COALESCE(MAX(ticket_no), 0) FROM queue_tickets")
    suspend fun maxTicketNo(): Int

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM queue_tickets WHERE id = :id LIMIT 1")
    suspend fun getTicket(id: Long): QueueTicketEntity?

    @Query("UPDATE queue_tickets SET status = :status, called_at = :now WHERE id = :id")
    suspend fun markCalled(id: Long, status: String, now: Long): Int

    /** queue에서 내리는 상태와 완료 시각을 기록한다. */
    @Query("UPDATE queue_tickets SET status = :status, finished_at = :now WHERE id = :id")
    suspend fun markFinished(id: Long, status: String, now: Long): Int
}
