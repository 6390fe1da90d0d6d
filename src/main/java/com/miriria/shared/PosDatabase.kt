/*
 * Declares the Room database over all the POS entities at schema version 19 and exposes one DAO
 * per feature area. buildPosDatabase finishes a builder supplied from outside by setting the
 * bundled driver and an IO query context. Room generates the PosDatabase_Impl class that
 * PosDatabaseConstructor returns. Schema export is turned on.
 */
package com.miriria.shared

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import kotlinx.coroutines.Dispatchers

/**
 * Raising version needs a migration or a destructive fallback on the builder, or databases stored
 * at an older version fail to open.
 */
@Database(
    entities = [
        ShopSettingsEntity::class,
        AppMetadataEntity::class,
        DishCategoryEntity::class,
        DishEntity::class,
        TableSectionEntity::class,
        DiningTableEntity::class,
        PosOrderEntity::class,
        PosOrderItemEntity::class,
        MemberEntity::class,
        MemberWalletEntity::class,
        PosOrderPaymentEntity::class,
        MemberTopUpEntity::class,
        MemberWalletTransactionEntity::class,
        OrderRefundEntity::class,
        OrderRefundSplitEntity::class,
        ShiftEntity::class,
        ExpenseEntity::class,
        OperatorEntity::class,
        OwnerOperationLogEntity::class,
        ReservationEntity::class,
        QueueTicketEntity::class,
        MemberPointsEntity::class,
        MemberPointTransactionEntity::class,
        CouponEntity::class,
        ComboDefEntity::class,
        ComboItemEntity::class,
        CouponRedemptionEntity::class
    ],
    version = 19,
    exportSchema = true
)
/**
 * Tells Room which constructor object creates the generated class, which avoids a reflection
 * lookup.
 */
@ConstructedBy(PosDatabaseConstructor::class)
abstract class PosDatabase : RoomDatabase() {
    /**
     * Each accessor returns a Room-generated DAO bound to this database instance.
     */
    abstract fun posDao(): PosDao

    abstract fun orderDao(): OrderDao

    abstract fun memberDao(): MemberDao

    abstract fun walletDao(): WalletDao

    abstract fun shiftDao(): ShiftDao

    abstract fun expenseDao(): ExpenseDao

    abstract fun operatorDao(): OperatorDao

    abstract fun ownerOperationLogDao(): OwnerOperationLogDao

    abstract fun reservationDao(): ReservationDao

    abstract fun queueDao(): QueueDao

    abstract fun loyaltyDao(): LoyaltyDao

    abstract fun comboDao(): ComboDao
}

/**
 * Finishes the app's Room builder: the bundled SQLite driver (the one the backup code opens the
 * same file with) and an IO context for the suspend DAO queries.
 */
fun buildPosDatabase(builder: RoomDatabase.Builder<PosDatabase>): PosDatabase =
    builder
        .setDriver(BundledSQLiteDriver())
        .setQueryCoroutineContext(Dispatchers.IO)
        .build()
