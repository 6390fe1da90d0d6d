/*
 * Declares Room access to the owner_operation_logs table: an insert that skips conflicting rows
 * instead of failing, and two live queries that list logs newest first.
 */
package com.miriria.shared

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OwnerOperationLogDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(log: OwnerOperationLogEntity): Long

    @Query("SELECT * FROM owner_operation_logs ORDER BY operated_at DESC, id DESC")
    fun observeAll(): Flow<List<OwnerOperationLogEntity>>

    /**
     * The bounds form a half-open window, with startAt inclusive and endAt exclusive; an empty
     * operationType turns off the type test.
     */
    @Query(
        """
        SELECT * FROM owner_operation_logs
        WHERE operated_at >= :startAt AND operated_at < :endAt
        AND (:operationType = '' OR operation_type = :operationType)
        ORDER BY operated_at DESC, id DESC
        """
    )
    fun observeFiltered(
        startAt: Long,
        endAt: Long,
        operationType: String
    ): Flow<List<OwnerOperationLogEntity>>
}
