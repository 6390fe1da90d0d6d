/*
 * Returns Room's generated PosDatabase implementation without using reflection.
 */
package com.miriria.shared

import androidx.room.RoomDatabaseConstructor

object PosDatabaseConstructor : RoomDatabaseConstructor<PosDatabase> {
    override fun initialize(): PosDatabase = PosDatabase_Impl()
}
