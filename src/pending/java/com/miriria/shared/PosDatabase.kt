package com.miriria.shared

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.RoomDatabaseConstructor

/**
 * Any change to these entities needs a version bump and a migration. exportSchema writes each
 * version's schema for that purpose.
 */
@Database(
    entities = [
        ShopSettingsEntity::class,
        AppMetadataEntity::class,
        DishCategoryEntity::class,
        DishEntity::class,
        TableSectionEntity::class,
        DiningTableEntity::class,
        OrderEntity::class,
        OrderItemEntity::class,
        MemberEntity::class,
        BalanceLedgerEntity::class,
        OrderPaymentEntity::class,
        TableLedgerEntity::class,
        TakeoutLedgerEntity::class,
        RefundLedgerEntity::class,
        ShiftLedgerEntity::class,
        ExpenseLedgerEntity::class,
        OperatorEntity::class,
        OwnerOperationLogEntity::class,
        ReservationEntity::class,
        QueueTicketEntity::class,
        LoyaltyProgramEntity::class,
        PointLedgerEntity::class,
        CouponEntity::class,
        ComboEntity::class,
        RedemptionEntity::class
    ],
    version = 4,
    exportSchema = true
)
/**
 * Room on multiplatform needs this constructor to create the database without reflection.
 */
@ConstructedBy(PosDatabaseConstructor::class)
abstract class PosDatabase : RoomDatabase() {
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
 * Each platform target supplies the actual object.
 */
expect object PosDatabaseConstructor : RoomDatabaseConstructor<PosDatabase>
