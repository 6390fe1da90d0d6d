package com.miriria.shared

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * 操作员 DAO。
 *
 * observeAll / observeActive 排序：role 优先（owner 先 cashier 后）/
 * 同 role 内 createdAt ASC。
 *
 * observeActive 只返回 isActive=true 的操作员。
 */
@Dao
interface OperatorDao {
    /**
     * CASE puts only the exact string 'OWNER' first; every other role, including unknown values,
     * sorts after it.
     */
    @Query(
        "SELECT * FROM operators ORDER BY " +
            "CASE role WHEN 'OWNER' THEN 0 ELSE 1 END ASC, createdAt ASC",
    )
    fun observeAll(): Flow<List<OperatorEntity>>

    @Query(
        "SELECT * FROM operators WHERE isActive = 1 ORDER BY " +
            "CASE role WHEN 'OWNER' THEN 0 ELSE 1 END ASC, createdAt ASC",
    )
    fun observeActive(): Flow<List<OperatorEntity>>

    /**
     * Ignores isActive, so soft-deleted operators are still returned; null when no row matches.
     */
    @Query("SELECT * FROM operators WHERE id = :id")
    suspend fun getById(id: Long): OperatorEntity?

    @Insert
    suspend fun insert(operator: OperatorEntity): Long

    /**
     * Room matches rows by id; an unknown id updates nothing.
     */
    @Update
    suspend fun update(operator: OperatorEntity)

    /** 软删除 → UPDATE isActive=0。 */
    @Query("UPDATE operators SET isActive = 0 WHERE id = :id")
    suspend fun delete(id: Long)
}
