package com.miriria.shared

import androidx.room.RoomDatabaseConstructor

/**
 * Returns the Room implementation class for PosDatabase.
 */
actual object PosDatabaseConstructor : RoomDatabaseConstructor<PosDatabase> {
    actual override fun initialize(): PosDatabase = PosDatabase_Impl()
}
