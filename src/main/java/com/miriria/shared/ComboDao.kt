/*
 * Declares the Room queries for combo_defs and their combo_items rows, plus two transactional
 * helpers that turn ComboItemInput values into item rows stamped with the owning combo id.
 */
package com.miriria.shared

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/**
 * 组合（套餐）DAO：combo_defs 与其 combo_items。
 */
@Dao
interface ComboDao {
    /**
     * Emits the whole combo list again whenever combo_defs changes; ties on created_at fall back
     * to id so the order stays stable.
     */
    @Query("SELECT * FROM combo_defs ORDER BY created_at, id")
    fun observeCombos(): Flow<List<ComboDefEntity>>

    @Query("SELECT * FROM combo_defs WHERE id = :id LIMIT 1")
    suspend fun getComboDef(id: Long): ComboDefEntity?

    @Query("SELECT * FROM combo_items WHERE combo_id = :comboId ORDER BY id")
    suspend fun getComboItems(comboId: Long): List<ComboItemEntity>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertComboDef(combo: ComboDefEntity): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertComboItems(items: List<ComboItemEntity>)

    /**
     * Returns the number of rows changed, so 0 means no combo has that id; created_at is left
     * untouched.
     */
    @Query("UPDATE combo_defs SET name = :name, updated_at = :now WHERE id = :id")
    suspend fun updateComboDef(id: Long, name: String, now: Long): Int

    @Query("DELETE FROM combo_items WHERE combo_id = :comboId")
    suspend fun deleteComboItems(comboId: Long): Int

    /** The combo's items go with it through ON DELETE CASCADE. */
    @Query("DELETE FROM combo_defs WHERE id = :id")
    suspend fun deleteComboWithItems(id: Long): Int

    /**
     * The rowid returned by insertComboDef becomes each item's comboId, so the combo row has to be
     * inserted first.
     */
    @Transaction
    suspend fun insertComboWithItems(combo: ComboDefEntity, items: List<ComboItemInput>): Long {
        val comboId = insertComboDef(combo)
        insertComboItems(items.map { ComboItemEntity(comboId = comboId, dishId = it.dishId, quantity = it.quantity) })
        return comboId
    }

    /**
     * Deleting before inserting swaps the whole item set; an empty list leaves the combo with no
     * items.
     */
    @Transaction
    suspend fun replaceComboItems(comboId: Long, items: List<ComboItemInput>) {
        deleteComboItems(comboId)
        insertComboItems(items.map { ComboItemEntity(comboId = comboId, dishId = it.dishId, quantity = it.quantity) })
    }
}
