/*
 * Defines the concrete Room database behind PosDatabase: it builds the SQLite schema for the app's
 * tables, checks that an existing file still has that exact shape, and hands out one DAO object
 * per area. When Room opens the file it calls createOpenDelegate. On a new file createAllTables
 * builds every table and index and stamps the identity hash. Every open then switches on
 * foreign-key enforcement and starts the invalidation tracker, and onValidateSchema compares each
 * table with its expected shape. The same table names appear in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so adding or renaming a table
 * means editing all five.
 */
package com.miriria.shared

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * Concrete subclass of PosDatabase that Room instantiates. It supplies the open delegate, the
 * invalidation tracker, the table-clearing routine and the DAO accessors that PosDatabase declares
 * abstract. All of its state is the twelve lazily built DAO holders below; everything else is
 * built fresh each time Room asks for it.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ktlint:standard:max-line-length"])
public class PosDatabase_Impl : PosDatabase() {
  /**
   * Each DAO holder is a Kotlin lazy, so the implementation is constructed on the first call of
   * its accessor and the same instance is returned afterwards. The default lazy mode is
   * synchronized, so two threads racing on the first call still get one shared object. Each
   * implementation is given this database, through which it runs its statements and transactions.
   */
  private val _posDao: Lazy<PosDao> = lazy {
    PosDao_Impl(this)
  }

  private val _orderDao: Lazy<OrderDao> = lazy {
    OrderDao_Impl(this)
  }

  private val _reservationDao: Lazy<ReservationDao> = lazy {
    ReservationDao_Impl(this)
  }

  private val _memberDao: Lazy<MemberDao> = lazy {
    MemberDao_Impl(this)
  }

  private val _expenseDao: Lazy<ExpenseDao> = lazy {
    ExpenseDao_Impl(this)
  }

  private val _walletDao: Lazy<WalletDao> = lazy {
    WalletDao_Impl(this)
  }

  private val _ownerOperationLogDao: Lazy<OwnerOperationLogDao> = lazy {
    OwnerOperationLogDao_Impl(this)
  }

  private val _loyaltyDao: Lazy<LoyaltyDao> = lazy {
    LoyaltyDao_Impl(this)
  }

  private val _operatorDao: Lazy<OperatorDao> = lazy {
    OperatorDao_Impl(this)
  }

  private val _shiftDao: Lazy<ShiftDao> = lazy {
    ShiftDao_Impl(this)
  }

  private val _comboDao: Lazy<ComboDao> = lazy {
    ComboDao_Impl(this)
  }

  /**
   * The last of the twelve DAO holders. Each holder pairs with an accessor at the end of the class
   * and an entry in getRequiredTypeConverterClasses, so a new DAO needs all three.
   */
  private val _queueDao: Lazy<QueueDao> = lazy {
    QueueDao_Impl(this)
  }

  /**
   * Builds the delegate Room drives through a database's lifecycle: create on a new file, validate
   * after migration, open on every connection. Room calls this itself. The returned object keeps
   * no state besides the version and hashes passed to its constructor, so building it again gives
   * an equivalent delegate.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version Room compares with the file's stored version to
    // decide whether migrations must run. The two strings are the identity hashes Room accepts
    // when it reads room_master_table in an existing file; a file whose stored hash matches
    // neither is refused at open. The first string must equal the one written at the end of
    // createAllTables.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(19, "fcebb08e46c864429c0010e3da4e3d64", "3eabea517a213158b8fcf74d1d167cdf") {
      // Runs only for a brand-new file, before onCreate. Every statement uses IF NOT EXISTS, so a
      // table that already exists keeps its current columns even if the statement here has
      // changed; only onValidateSchema would catch that difference. Every statement runs on the
      // same connection, in the order written.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Settings table with a plain INTEGER primary key and no AUTOINCREMENT. Unlike the other
        // tables, SQLite may therefore hand out the id of a deleted row again, or use whatever id
        // the insert supplies. Every column is NOT NULL, so each insert must provide every
        // printer, membership and mode value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shop_settings` (`id` INTEGER NOT NULL, `shop_name` TEXT NOT NULL, `phone_number` TEXT NOT NULL, `business_mode` TEXT NOT NULL, `member_enabled` INTEGER NOT NULL, `member_discount_per_mille` INTEGER NOT NULL, `stored_value_enabled` INTEGER NOT NULL, `reservation_protection_minutes` INTEGER NOT NULL, `printer_ip` TEXT NOT NULL, `printer_port` INTEGER NOT NULL, `auto_print` INTEGER NOT NULL, `kitchen_print_enabled` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // AUTOINCREMENT means SQLite never hands out a member id again after the row is deleted.
        // That matters because member ids are also copied into tables with no foreign key back
        // here, such as pos_orders.member_id, coupon_redemptions.member_id and
        // order_refunds.member_id_snapshot. birthday is the only nullable column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `members` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `birthday` TEXT, `notes` TEXT NOT NULL, `is_active` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
        // Unique index: at most one member row per phone value, and an insert or update that
        // repeats a phone violates it. Comparison uses SQLite's default exact text matching, so
        // differently spaced or formatted numbers count as different phones.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_members_phone` ON `members` (`phone`)")
        // Menu categories, with an enabled flag and a sort_order that the schema stores without
        // any uniqueness rule. Two categories may therefore share a sort position.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dish_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `enabled` INTEGER NOT NULL)")
        // Category names must be distinct, compared as exact text; a second category with an
        // identical name fails the insert.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_dish_categories_name` ON `dish_categories` (`name`)")
        // category_id is NOT NULL with ON DELETE RESTRICT. With foreign keys switched on in
        // onOpen, deleting a category that still has any dish fails, so its dishes must be moved
        // or deleted first. Changing a category's id is likewise blocked while dishes point to it,
        // because NO ACTION on update still checks the key. Prices are kept as INTEGER
        // price_cents.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dishes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `price_cents` INTEGER NOT NULL, `on_sale` INTEGER NOT NULL, `sold_out` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, FOREIGN KEY(`category_id`) REFERENCES `dish_categories`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Non-unique index on the foreign-key column. It lets SQLite list a category's dishes, and
        // check the RESTRICT rule when a category is deleted, without scanning the whole dishes
        // table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_dishes_category_id` ON `dishes` (`category_id`)")
        // Groups of dining tables. A unique name and a RESTRICT foreign key from dining_tables
        // protect it in the same way as dish_categories.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `table_sections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `enabled` INTEGER NOT NULL)")
        // Section names are unique as exact text.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_sections_name` ON `table_sections` (`name`)")
        // Each dining table must belong to an existing section (section_id NOT NULL). ON DELETE
        // RESTRICT blocks removing a section while any table, enabled or not, still points to it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dining_tables` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `suggested_guest_count` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `section_id` INTEGER NOT NULL, FOREIGN KEY(`section_id`) REFERENCES `table_sections`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Table names are unique across the whole shop, not per section. For example, two sections
        // cannot each hold a table with the same name; the second insert fails.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_dining_tables_name` ON `dining_tables` (`name`)")
        // Supports listing a section's tables and the RESTRICT check when a section is deleted.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_dining_tables_section_id` ON `dining_tables` (`section_id`)")
        // Key/value store whose primary key is the text key itself. Writing an existing key with
        // plain INSERT fails, so updating a value needs an update or a replace-style insert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_metadata` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
        // Order header. table_id and member_id are plain integers with no foreign key, so deleting
        // a dining table or member leaves old orders untouched. The *_snapshot columns keep the
        // names and phone recorded with the order. All money columns are INTEGER fen values, and
        // member_discount_per_mille is an integer as well. Nullable columns are table_id,
        // table_name_snapshot, active_key, payment_method, the member fields, paid_at and
        // quick_order_number.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_orders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_type` TEXT NOT NULL, `table_id` INTEGER, `table_name_snapshot` TEXT, `active_key` TEXT, `status` TEXT NOT NULL, `payment_method` TEXT, `remark` TEXT NOT NULL, `subtotal_fen` INTEGER NOT NULL, `discount_fen` INTEGER NOT NULL, `checkout_adjustment_fen` INTEGER NOT NULL, `checkout_adjustment_reason` TEXT NOT NULL, `checkout_adjustment_note` TEXT NOT NULL, `final_amount_fen` INTEGER NOT NULL, `coupon_discount_fen` INTEGER NOT NULL, `point_redeem_fen` INTEGER NOT NULL, `member_id` INTEGER, `member_name_snapshot` TEXT, `member_phone_snapshot` TEXT, `member_discount_per_mille` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `paid_at` INTEGER, `quick_order_number` TEXT)")
        // Unique index on a nullable column. SQLite treats NULLs as distinct, so any number of
        // orders may leave active_key NULL, while two orders with the same non-null active_key
        // cannot coexist. For example, a second order with key X fails until the first one's key
        // is cleared or changed.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pos_orders_active_key` ON `pos_orders` (`active_key`)")
        // Plain index for finding orders by table_id. It is not unique, so a table may appear on
        // many orders over time.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_orders_table_id` ON `pos_orders` (`table_id`)")
        // Indexes status, which is stored as free text, so lookups must match the exact stored
        // spelling.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_orders_status` ON `pos_orders` (`status`)")
        // paid_at is nullable; rows still NULL sort together at the start of this ascending index,
        // which range filters on paid_at naturally skip.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_orders_paid_at` ON `pos_orders` (`paid_at`)")
        // Lets member order history be read without a full scan, even though there is no foreign
        // key on member_id.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_orders_member_id` ON `pos_orders` (`member_id`)")
        // Same NULL rule as active_key: orders without a quick_order_number never collide, but a
        // given non-null number may appear on at most one order ever, not just one per day or
        // shift.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pos_orders_quick_order_number` ON `pos_orders` (`quick_order_number`)")
        // Line items. ON DELETE CASCADE means deleting a pos_orders row removes its items
        // automatically, provided foreign keys are on. dish_id is nullable with no foreign key, so
        // an item survives its dish's deletion, and the dish and category name snapshots plus
        // unit_price_fen keep what was sold.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `dish_id` INTEGER, `dish_name_snapshot` TEXT NOT NULL, `category_name_snapshot` TEXT NOT NULL, `unit_price_fen` INTEGER NOT NULL, `quantity` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, FOREIGN KEY(`order_id`) REFERENCES `pos_orders`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Backs both fetching an order's items and the cascade, which must find the children of
        // the deleted order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_items_order_id` ON `pos_order_items` (`order_id`)")
        // Lets items be looked up by dish; rows with NULL dish_id are kept in the index but match
        // no dish lookup.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_items_dish_id` ON `pos_order_items` (`dish_id`)")
        // Reservations refer to a dining table only by a nullable table_id with no foreign key.
        // table_name_snapshot is NOT NULL even when table_id is NULL, so an unassigned reservation
        // still needs some text there. arrival_at and expected_end_at are required; arrived_at and
        // cancelled_at stay NULL until set.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reservations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `customer_name` TEXT NOT NULL, `phone` TEXT NOT NULL, `party_size` INTEGER NOT NULL, `arrival_at` INTEGER NOT NULL, `expected_end_at` INTEGER NOT NULL, `table_id` INTEGER, `table_name_snapshot` TEXT NOT NULL, `status` TEXT NOT NULL, `remark` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `arrived_at` INTEGER, `cancelled_at` INTEGER)")
        // Supports range queries over arrival times across all tables.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_reservations_arrival_at` ON `reservations` (`arrival_at`)")
        // Supports range queries on when reservations are expected to end.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_reservations_expected_end_at` ON `reservations` (`expected_end_at`)")
        // Single-column index on the nullable table_id; reservations without a table share the
        // NULL entries.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_reservations_table_id` ON `reservations` (`table_id`)")
        // Supports filtering by the text status value.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_reservations_status` ON `reservations` (`status`)")
        // Composite index ordered by table_id and then arrival_at. It serves queries that fix one
        // table and range over arrival times. For example, the reservations for table 3 between
        // two instants are read as one contiguous run of the index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_reservations_table_id_arrival_at` ON `reservations` (`table_id`, `arrival_at`)")
        // Expenses store amount_cents as INTEGER and expense_date as TEXT. Range filters and
        // ordering on expense_date compare strings, so they follow date order only if every stored
        // date is written in a format that sorts lexically.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `expenses` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `amount_cents` INTEGER NOT NULL, `category_code` TEXT NOT NULL, `expense_date` TEXT NOT NULL, `note` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
        // Supports lookups and text-ordered ranges on expense_date.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_expense_date` ON `expenses` (`expense_date`)")
        // Supports grouping or filtering by the text category code.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_category_code` ON `expenses` (`category_code`)")
        // Refund records. ON DELETE RESTRICT on order_id means an order with any refund can no
        // longer be deleted. Trace: deleting an order with two items, one payment and no refunds
        // or redemptions cascades away the items and payment, but one refund row makes the whole
        // delete fail. Member and reason fields are snapshots. refund_items_json is free nullable
        // text that the schema does not parse.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `order_refunds` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `order_number_snapshot` TEXT NOT NULL, `member_id_snapshot` INTEGER, `member_name_snapshot` TEXT, `member_phone_snapshot` TEXT, `refund_amount_fen` INTEGER NOT NULL, `payment_method` TEXT NOT NULL, `refund_type` TEXT NOT NULL, `refund_items_json` TEXT, `sequence_no` INTEGER NOT NULL, `reason_code` TEXT NOT NULL, `reason_name_snapshot` TEXT NOT NULL, `note` TEXT NOT NULL, `refunded_at` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, FOREIGN KEY(`order_id`) REFERENCES `pos_orders`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Finds all refunds of an order and supports the RESTRICT check when an order is deleted.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_order_refunds_order_id` ON `order_refunds` (`order_id`)")
        // Unique pair of order and sequence number. For example, order 7 may have refunds numbered
        // 1 and 2, and order 8 may also have a refund numbered 1, but a second row with order 7
        // and number 1 fails. Picking the next number is left to whoever inserts.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_order_refunds_order_id_sequence_no` ON `order_refunds` (`order_id`, `sequence_no`)")
        // Supports reporting over refund times.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_order_refunds_refunded_at` ON `order_refunds` (`refunded_at`)")
        // Supports totals per refund payment method.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_order_refunds_payment_method` ON `order_refunds` (`payment_method`)")
        // Stored-value balance in fen. member_id is NOT NULL and references members with RESTRICT,
        // so a member who still has a wallet row cannot be deleted. The schema places no lower
        // bound on balance_fen.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `member_wallets` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `member_id` INTEGER NOT NULL, `balance_fen` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, FOREIGN KEY(`member_id`) REFERENCES `members`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Unique member_id: at most one wallet row per member, so a second wallet for the same
        // member fails to insert.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_member_wallets_member_id` ON `member_wallets` (`member_id`)")
        // Top-up records tied to a member by a RESTRICT foreign key. business_key is required. The
        // reversal fields stay NULL until a reversal is recorded, and is_reversed is a separate
        // required column that the schema does not tie to them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `member_top_ups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `member_id` INTEGER NOT NULL, `amount_fen` INTEGER NOT NULL, `payment_method` TEXT NOT NULL, `note` TEXT NOT NULL, `business_key` TEXT NOT NULL, `is_reversed` INTEGER NOT NULL, `reversed_at` INTEGER, `reversal_reason` TEXT, `reversal_note` TEXT, `reversal_business_key` TEXT, `created_at` INTEGER NOT NULL, FOREIGN KEY(`member_id`) REFERENCES `members`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Lists a member's top-ups and backs the RESTRICT check when a member is deleted.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_top_ups_member_id` ON `member_top_ups` (`member_id`)")
        // Supports time-range reporting on top-ups.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_top_ups_created_at` ON `member_top_ups` (`created_at`)")
        // Supports totals per top-up payment method.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_top_ups_payment_method` ON `member_top_ups` (`payment_method`)")
        // Every top-up needs a distinct business_key. Repeating a key violates this index; whether
        // that raises an error or is ignored depends on the conflict strategy of the DAO insert.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_member_top_ups_business_key` ON `member_top_ups` (`business_key`)")
        // Nullable and unique, so top-ups that were never reversed all hold NULL freely, but two
        // reversals can never share the same reversal_business_key.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_member_top_ups_reversal_business_key` ON `member_top_ups` (`reversal_business_key`)")
        // Ledger of wallet balance changes per member, with a RESTRICT foreign key on members. The
        // schema enforces no arithmetic between balance_before_fen, amount_delta_fen and
        // balance_after_fen. related_order_id and related_top_up_id are plain nullable integers
        // with no foreign key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `member_wallet_transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `member_id` INTEGER NOT NULL, `business_type` TEXT NOT NULL, `amount_delta_fen` INTEGER NOT NULL, `balance_before_fen` INTEGER NOT NULL, `balance_after_fen` INTEGER NOT NULL, `related_order_id` INTEGER, `related_top_up_id` INTEGER, `external_payment_method` TEXT, `note` TEXT NOT NULL, `business_key` TEXT NOT NULL, `created_at` INTEGER NOT NULL, FOREIGN KEY(`member_id`) REFERENCES `members`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Reads a member's ledger in index order and supports the RESTRICT check on member delete.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_wallet_transactions_member_id` ON `member_wallet_transactions` (`member_id`)")
        // Supports filtering ledger rows by the text business_type.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_wallet_transactions_business_type` ON `member_wallet_transactions` (`business_type`)")
        // Supports time-range reads of the ledger.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_wallet_transactions_created_at` ON `member_wallet_transactions` (`created_at`)")
        // Finds ledger rows linked to an order; rows with NULL here are not matched by such
        // lookups.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_wallet_transactions_related_order_id` ON `member_wallet_transactions` (`related_order_id`)")
        // Finds ledger rows linked to a top-up.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_wallet_transactions_related_top_up_id` ON `member_wallet_transactions` (`related_top_up_id`)")
        // At most one ledger row per business_key, so replaying the same operation with the same
        // key cannot add a second row.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_member_wallet_transactions_business_key` ON `member_wallet_transactions` (`business_key`)")
        // Owner action log with no foreign keys: target_id and operator_id are TEXT and point at
        // nothing the database checks. amount_fen is the only nullable column, so every other
        // field, including failure_code, must be given a value on each insert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `owner_operation_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `operated_at` INTEGER NOT NULL, `operation_type` TEXT NOT NULL, `result` TEXT NOT NULL, `target_type` TEXT NOT NULL, `target_id` TEXT NOT NULL, `target_summary` TEXT NOT NULL, `amount_fen` INTEGER, `reason` TEXT NOT NULL, `note_summary` TEXT NOT NULL, `platform` TEXT NOT NULL, `app_version` TEXT NOT NULL, `verified_by_pin` INTEGER NOT NULL, `used_recovery_code` INTEGER NOT NULL, `operator_id` TEXT NOT NULL, `operator_name` TEXT NOT NULL, `failure_code` TEXT NOT NULL, `business_key` TEXT NOT NULL)")
        // Supports reading logs by time.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_owner_operation_logs_operated_at` ON `owner_operation_logs` (`operated_at`)")
        // Supports filtering logs by operation type.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_owner_operation_logs_operation_type` ON `owner_operation_logs` (`operation_type`)")
        // Each log entry's business_key must be unique, so a repeated key cannot produce a second
        // entry.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_owner_operation_logs_business_key` ON `owner_operation_logs` (`business_key`)")
        // Points balance per member, with running totals of points earned and redeemed. RESTRICT
        // keeps the member row in place while this row exists.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `member_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `member_id` INTEGER NOT NULL, `points` INTEGER NOT NULL, `total_earned` INTEGER NOT NULL, `total_redeemed` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, FOREIGN KEY(`member_id`) REFERENCES `members`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Unique member_id: one points row per member.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_member_points_member_id` ON `member_points` (`member_id`)")
        // Points ledger, structured like the wallet ledger: the schema does not enforce any
        // relation between balance_before, points_delta and balance_after. related_order_id and
        // coupon_id are nullable with no foreign key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `member_point_transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `member_id` INTEGER NOT NULL, `business_type` TEXT NOT NULL, `points_delta` INTEGER NOT NULL, `balance_before` INTEGER NOT NULL, `balance_after` INTEGER NOT NULL, `related_order_id` INTEGER, `coupon_id` INTEGER, `note` TEXT NOT NULL, `business_key` TEXT NOT NULL, `created_at` INTEGER NOT NULL, FOREIGN KEY(`member_id`) REFERENCES `members`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Reads a member's points history and backs the RESTRICT check.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_point_transactions_member_id` ON `member_point_transactions` (`member_id`)")
        // Supports filtering by business type.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_point_transactions_business_type` ON `member_point_transactions` (`business_type`)")
        // Supports time-range reads.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_point_transactions_created_at` ON `member_point_transactions` (`created_at`)")
        // Finds point movements for an order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_member_point_transactions_related_order_id` ON `member_point_transactions` (`related_order_id`)")
        // Unique business_key, as in the wallet ledger.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_member_point_transactions_business_key` ON `member_point_transactions` (`business_key`)")
        // Coupon definitions with no indexes and no foreign keys. member_ids is a single NOT NULL
        // text column that the schema does not interpret. total_count and used_count are
        // independent integers, and nothing in the schema keeps used_count at or below
        // total_count.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `coupons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `coupon_type` TEXT NOT NULL, `threshold_fen` INTEGER NOT NULL, `value_fen` INTEGER NOT NULL, `discount_per_mille` INTEGER NOT NULL, `scope` TEXT NOT NULL, `member_ids` TEXT NOT NULL, `valid_from` INTEGER NOT NULL, `valid_to` INTEGER NOT NULL, `status` TEXT NOT NULL, `total_count` INTEGER NOT NULL, `used_count` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
        // Records coupon uses. Only order_id has a foreign key, with RESTRICT, so an order with a
        // redemption cannot be deleted. coupon_id and member_id are plain integers, and a coupon
        // or member can be deleted while redemptions still name them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `coupon_redemptions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `coupon_id` INTEGER NOT NULL, `order_id` INTEGER NOT NULL, `member_id` INTEGER NOT NULL, `discount_fen` INTEGER NOT NULL, `redeemed_at` INTEGER NOT NULL, `business_key` TEXT NOT NULL, FOREIGN KEY(`order_id`) REFERENCES `pos_orders`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Counts or lists uses of one coupon.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_coupon_redemptions_coupon_id` ON `coupon_redemptions` (`coupon_id`)")
        // Lists a member's coupon uses.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_coupon_redemptions_member_id` ON `coupon_redemptions` (`member_id`)")
        // Finds redemptions on an order and backs the RESTRICT check on order delete.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_coupon_redemptions_order_id` ON `coupon_redemptions` (`order_id`)")
        // Unique business_key keeps one redemption per key.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_coupon_redemptions_business_key` ON `coupon_redemptions` (`business_key`)")
        // Payment lines of an order, for example when a bill is split across methods. CASCADE
        // means they disappear with their order once the order delete is allowed.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_order_payments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `payment_method` TEXT NOT NULL, `amount_fen` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, FOREIGN KEY(`order_id`) REFERENCES `pos_orders`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Serves reading an order's payments and the cascade lookup.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pos_order_payments_order_id` ON `pos_order_payments` (`order_id`)")
        // Payment-method breakdown of a refund. CASCADE removes the splits when their refund is
        // deleted. Refunds themselves are held in place by the RESTRICT on pos_orders, so the
        // chain order → refund → split never empties from the top down.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `order_refund_splits` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refund_id` INTEGER NOT NULL, `payment_method` TEXT NOT NULL, `amount_fen` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, FOREIGN KEY(`refund_id`) REFERENCES `order_refunds`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Serves reading a refund's splits and the cascade lookup.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_order_refund_splits_refund_id` ON `order_refund_splits` (`refund_id`)")
        // Supports totals per payment method across refunds.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_order_refund_splits_payment_method` ON `order_refund_splits` (`payment_method`)")
        // Staff records with no unique index, so two operators may share a name. Every column is
        // NOT NULL, including created_by.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `operators` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `role` TEXT NOT NULL, `pin` TEXT NOT NULL, `is_active` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `created_by` TEXT NOT NULL)")
        // Shift records keep operator_id as TEXT and copy the operator's name and role, with no
        // foreign key to operators. ended_at and closing_float_fen stay NULL until the shift is
        // closed; the float amounts are INTEGER fen.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shifts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `operator_id` TEXT NOT NULL, `operator_name` TEXT NOT NULL, `role` TEXT NOT NULL, `started_at` INTEGER NOT NULL, `ended_at` INTEGER, `status` TEXT NOT NULL, `opening_float_fen` INTEGER NOT NULL, `closing_float_fen` INTEGER, `note` TEXT NOT NULL)")
        // Combo headers; the items belong to them through combo_items.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `combo_defs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
        // Items of a combo. CASCADE deletes them with their combo. dish_id is NOT NULL but has no
        // foreign key, so deleting a dish leaves combo items that still name its id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `combo_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `combo_id` INTEGER NOT NULL, `dish_id` INTEGER NOT NULL, `quantity` INTEGER NOT NULL, FOREIGN KEY(`combo_id`) REFERENCES `combo_defs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Serves reading a combo's items and the cascade lookup.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_combo_items_combo_id` ON `combo_items` (`combo_id`)")
        // Waiting-list tickets. called_at and finished_at stay NULL until those steps happen.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `queue_tickets` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ticket_no` INTEGER NOT NULL, `party_size` INTEGER NOT NULL, `status` TEXT NOT NULL, `note` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `called_at` INTEGER, `finished_at` INTEGER)")
        // Supports finding tickets in a given status.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_queue_tickets_status` ON `queue_tickets` (`status`)")
        // Non-unique: the same ticket_no may appear on several rows, so any uniqueness of numbers
        // is up to the inserting code.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_queue_tickets_ticket_no` ON `queue_tickets` (`ticket_no`)")
        // Room's bookkeeping table, created here alongside the app tables. dropAllTables leaves it
        // alone.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE writes this file's identity hash into the row with id 42, overwriting
        // any earlier value. Room reads the row on later opens and compares it with the hashes
        // given to the delegate, so this string and the constructor's first string must stay
        // identical.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fcebb08e46c864429c0010e3da4e3d64')")
      }

      // Room calls this when it recreates the database destructively. It drops each app table but
      // keeps room_master_table, whose row createAllTables then overwrites. A table that
      // createAllTables creates but this method omits would survive a reset, and the IF NOT EXISTS
      // on its CREATE would keep its old shape.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `shop_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `members`")
        connection.execSQL("DROP TABLE IF EXISTS `dish_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `dishes`")
        connection.execSQL("DROP TABLE IF EXISTS `table_sections`")
        connection.execSQL("DROP TABLE IF EXISTS `dining_tables`")
        connection.execSQL("DROP TABLE IF EXISTS `app_metadata`")
        connection.execSQL("DROP TABLE IF EXISTS `pos_orders`")
        connection.execSQL("DROP TABLE IF EXISTS `pos_order_items`")
        connection.execSQL("DROP TABLE IF EXISTS `reservations`")
        connection.execSQL("DROP TABLE IF EXISTS `expenses`")
        connection.execSQL("DROP TABLE IF EXISTS `order_refunds`")
        connection.execSQL("DROP TABLE IF EXISTS `member_wallets`")
        connection.execSQL("DROP TABLE IF EXISTS `member_top_ups`")
        connection.execSQL("DROP TABLE IF EXISTS `member_wallet_transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `owner_operation_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `member_points`")
        connection.execSQL("DROP TABLE IF EXISTS `member_point_transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `coupons`")
        connection.execSQL("DROP TABLE IF EXISTS `coupon_redemptions`")
        connection.execSQL("DROP TABLE IF EXISTS `pos_order_payments`")
        connection.execSQL("DROP TABLE IF EXISTS `order_refund_splits`")
        connection.execSQL("DROP TABLE IF EXISTS `operators`")
        connection.execSQL("DROP TABLE IF EXISTS `shifts`")
        connection.execSQL("DROP TABLE IF EXISTS `combo_defs`")
        connection.execSQL("DROP TABLE IF EXISTS `combo_items`")
        connection.execSQL("DROP TABLE IF EXISTS `queue_tickets`")
      }

      // Runs after createAllTables on a new file. Nothing is seeded here, so shop_settings,
      // app_metadata and every other table start empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open, after creation or migration.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up Room's change tracking on this connection, so the tables listed in
        // createInvalidationTracker can notify observers of writes.
        internalInitInvalidationTracker(connection)
      }

      // Runs before migrations. It removes full-text-search sync triggers so a migration can alter
      // tables freely; the schema created here has no FTS tables, so it only matters if such
      // triggers exist in the file.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing to restore after migration, since no FTS triggers are created.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Room calls this to check a file's live schema against what the entities expect, for
      // example after migrations. For each table it builds an expected TableInfo, reads the actual
      // one and compares them. It returns at the first mismatch with an expected/found message, so
      // later tables are not checked in that pass. Only if every table matches does it reach the
      // final success result.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsShopSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, declared type, not-null flag, position in the primary key (1
        // for the first key column, 0 for none), default value and origin. They must mirror the
        // CREATE statement in createAllTables; otherwise a file built by that statement fails
        // validation after a migration.
        _columnsShopSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShopSettings.put("shop_name", TableInfo.Column("shop_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShopSettings.put("phone_number", TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShopSettings.put("business_mode", TableInfo.Column("business_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShopSettings.put("member_enabled", TableInfo.Column("member_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShopSettings.put("member_discount_per_mille", TableInfo.Column("member_discount_per_mille", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShopSettings.put("stored_value_enabled", TableInfo.Column("stored_value_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShopSettings.put("reservation_protection_minutes", TableInfo.Column("reservation_protection_minutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShopSettings.put("printer_ip", TableInfo.Column("printer_ip", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShopSettings.put("printer_port", TableInfo.Column("printer_port", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShopSettings.put("auto_print", TableInfo.Column("auto_print", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShopSettings.put("kitchen_print_enabled", TableInfo.Column("kitchen_print_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // shop_settings has no foreign keys and no indices, so any index added to the real table
        // would make the comparison fail.
        val _foreignKeysShopSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesShopSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoShopSettings: TableInfo = TableInfo("shop_settings", _columnsShopSettings, _foreignKeysShopSettings, _indicesShopSettings)
        // read queries the connection for the table's actual columns, foreign keys and indices. A
        // missing table yields an empty description, which never equals the expected one.
        val _existingShopSettings: TableInfo = read(connection, "shop_settings")
        // Equality compares names, column type affinity, nullability, key positions and defaults,
        // then foreign keys and indices. Only a full match lets validation continue to the next
        // table.
        if (!_infoShopSettings.equals(_existingShopSettings)) {
          // The message names the table and its entity class, then prints the expected and found
          // descriptions. Room uses that text when it refuses to open the file.
          return RoomOpenDelegate.ValidationResult(false, """
              |shop_settings(com.miriria.shared.ShopSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoShopSettings + """
              |
              | Found:
              |""".trimMargin() + _existingShopSettings)
        }
        // Expected shape of members: birthday is the only nullable column, and one unique index on
        // phone.
        val _columnsMembers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMembers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("birthday", TableInfo.Column("birthday", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("is_active", TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMembers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMembers: MutableSet<TableInfo.Index> = mutableSetOf()
        // true marks the index unique, and ASC gives the sort order of each column. A plain index
        // on phone in the live file would not match.
        _indicesMembers.add(TableInfo.Index("index_members_phone", true, listOf("phone"), listOf("ASC")))
        val _infoMembers: TableInfo = TableInfo("members", _columnsMembers, _foreignKeysMembers, _indicesMembers)
        val _existingMembers: TableInfo = read(connection, "members")
        if (!_infoMembers.equals(_existingMembers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |members(com.miriria.shared.MemberEntity).
              | Expected:
              |""".trimMargin() + _infoMembers + """
              |
              | Found:
              |""".trimMargin() + _existingMembers)
        }
        // Expected dish_categories: four NOT NULL columns plus the unique name index.
        val _columnsDishCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDishCategories.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDishCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDishCategories.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDishCategories.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDishCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDishCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        // Unique flag must be true, matching the UNIQUE INDEX in createAllTables.
        _indicesDishCategories.add(TableInfo.Index("index_dish_categories_name", true, listOf("name"), listOf("ASC")))
        val _infoDishCategories: TableInfo = TableInfo("dish_categories", _columnsDishCategories, _foreignKeysDishCategories, _indicesDishCategories)
        val _existingDishCategories: TableInfo = read(connection, "dish_categories")
        if (!_infoDishCategories.equals(_existingDishCategories)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |dish_categories(com.miriria.shared.DishCategoryEntity).
              | Expected:
              |""".trimMargin() + _infoDishCategories + """
              |
              | Found:
              |""".trimMargin() + _existingDishCategories)
        }
        // Expected dishes: seven NOT NULL columns, one foreign key and one plain index.
        val _columnsDishes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDishes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDishes.put("category_id", TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDishes.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDishes.put("price_cents", TableInfo.Column("price_cents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDishes.put("on_sale", TableInfo.Column("on_sale", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDishes.put("sold_out", TableInfo.Column("sold_out", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDishes.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDishes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey arguments are referenced table, delete action, update action, local columns
        // and referenced columns. A live key with CASCADE instead of RESTRICT, for example, fails
        // this check.
        _foreignKeysDishes.add(TableInfo.ForeignKey("dish_categories", "RESTRICT", "NO ACTION",
            listOf("category_id"), listOf("id")))
        val _indicesDishes: MutableSet<TableInfo.Index> = mutableSetOf()
        // false means not unique, matching the plain CREATE INDEX on category_id.
        _indicesDishes.add(TableInfo.Index("index_dishes_category_id", false,
            listOf("category_id"), listOf("ASC")))
        val _infoDishes: TableInfo = TableInfo("dishes", _columnsDishes, _foreignKeysDishes,
            _indicesDishes)
        val _existingDishes: TableInfo = read(connection, "dishes")
        if (!_infoDishes.equals(_existingDishes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |dishes(com.miriria.shared.DishEntity).
              | Expected:
              |""".trimMargin() + _infoDishes + """
              |
              | Found:
              |""".trimMargin() + _existingDishes)
        }
        // Expected table_sections, shaped like dish_categories.
        val _columnsTableSections: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTableSections.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTableSections.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTableSections.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTableSections.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTableSections: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTableSections: MutableSet<TableInfo.Index> = mutableSetOf()
        // Section names must be uniquely indexed in the live file as well.
        _indicesTableSections.add(TableInfo.Index("index_table_sections_name", true, listOf("name"),
            listOf("ASC")))
        val _infoTableSections: TableInfo = TableInfo("table_sections", _columnsTableSections,
            _foreignKeysTableSections, _indicesTableSections)
        val _existingTableSections: TableInfo = read(connection, "table_sections")
        if (!_infoTableSections.equals(_existingTableSections)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |table_sections(com.miriria.shared.TableSectionEntity).
              | Expected:
              |""".trimMargin() + _infoTableSections + """
              |
              | Found:
              |""".trimMargin() + _existingTableSections)
        }
        // Expected dining_tables: six NOT NULL columns, a RESTRICT key to table_sections and two
        // indices.
        val _columnsDiningTables: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDiningTables.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiningTables.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiningTables.put("suggested_guest_count", TableInfo.Column("suggested_guest_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiningTables.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiningTables.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiningTables.put("section_id", TableInfo.Column("section_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDiningTables: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The delete action must be RESTRICT and the update action NO ACTION, exactly as created.
        _foreignKeysDiningTables.add(TableInfo.ForeignKey("table_sections", "RESTRICT", "NO ACTION",
            listOf("section_id"), listOf("id")))
        val _indicesDiningTables: MutableSet<TableInfo.Index> = mutableSetOf()
        // The unique name index is checked separately from the plain section_id index below; both
        // must be present.
        _indicesDiningTables.add(TableInfo.Index("index_dining_tables_name", true, listOf("name"),
            listOf("ASC")))
        _indicesDiningTables.add(TableInfo.Index("index_dining_tables_section_id", false,
            listOf("section_id"), listOf("ASC")))
        val _infoDiningTables: TableInfo = TableInfo("dining_tables", _columnsDiningTables,
            _foreignKeysDiningTables, _indicesDiningTables)
        val _existingDiningTables: TableInfo = read(connection, "dining_tables")
        if (!_infoDiningTables.equals(_existingDiningTables)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |dining_tables(com.miriria.shared.DiningTableEntity).
              | Expected:
              |""".trimMargin() + _infoDiningTables + """
              |
              | Found:
              |""".trimMargin() + _existingDiningTables)
        }
        // Expected app_metadata: the text key is primary key position 1 and value is required.
        val _columnsAppMetadata: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppMetadata.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppMetadata.put("value", TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppMetadata: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppMetadata: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppMetadata: TableInfo = TableInfo("app_metadata", _columnsAppMetadata, _foreignKeysAppMetadata, _indicesAppMetadata)
        val _existingAppMetadata: TableInfo = read(connection, "app_metadata")
        if (!_infoAppMetadata.equals(_existingAppMetadata)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |app_metadata(com.miriria.shared.AppMetadataEntity).
              | Expected:
              |""".trimMargin() + _infoAppMetadata + """
              |
              | Found:
              |""".trimMargin() + _existingAppMetadata)
        }
        // Expected pos_orders: 24 columns. The not-null flags here must track the NULL/NOT NULL
        // split in the CREATE statement column by column.
        val _columnsPosOrders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPosOrders.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("service_type", TableInfo.Column("service_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("table_id", TableInfo.Column("table_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("table_name_snapshot", TableInfo.Column("table_name_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("active_key", TableInfo.Column("active_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("payment_method", TableInfo.Column("payment_method", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("remark", TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("subtotal_fen", TableInfo.Column("subtotal_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("discount_fen", TableInfo.Column("discount_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("checkout_adjustment_fen", TableInfo.Column("checkout_adjustment_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("checkout_adjustment_reason", TableInfo.Column("checkout_adjustment_reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("checkout_adjustment_note", TableInfo.Column("checkout_adjustment_note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("final_amount_fen", TableInfo.Column("final_amount_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("coupon_discount_fen", TableInfo.Column("coupon_discount_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("point_redeem_fen", TableInfo.Column("point_redeem_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("member_id", TableInfo.Column("member_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("member_name_snapshot", TableInfo.Column("member_name_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("member_phone_snapshot", TableInfo.Column("member_phone_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("member_discount_per_mille", TableInfo.Column("member_discount_per_mille", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("paid_at", TableInfo.Column("paid_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrders.put("quick_order_number", TableInfo.Column("quick_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Expected with no foreign keys, so adding one to pos_orders in SQL alone would break
        // validation.
        val _foreignKeysPosOrders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPosOrders: MutableSet<TableInfo.Index> = mutableSetOf()
        // active_key must be uniquely indexed; the nullable column still permits many NULLs.
        _indicesPosOrders.add(TableInfo.Index("index_pos_orders_active_key", true, listOf("active_key"),
            listOf("ASC")))
        // Plain index on table_id.
        _indicesPosOrders.add(TableInfo.Index("index_pos_orders_table_id", false, listOf("table_id"),
            listOf("ASC")))
        // Plain index on status.
        _indicesPosOrders.add(TableInfo.Index("index_pos_orders_status", false, listOf("status"),
            listOf("ASC")))
        // Plain index on paid_at.
        _indicesPosOrders.add(TableInfo.Index("index_pos_orders_paid_at", false, listOf("paid_at"),
            listOf("ASC")))
        // Plain index on member_id.
        _indicesPosOrders.add(TableInfo.Index("index_pos_orders_member_id", false, listOf("member_id"),
            listOf("ASC")))
        // quick_order_number must be uniquely indexed, just like active_key.
        _indicesPosOrders.add(TableInfo.Index("index_pos_orders_quick_order_number", true,
            listOf("quick_order_number"), listOf("ASC")))
        val _infoPosOrders: TableInfo = TableInfo("pos_orders", _columnsPosOrders, _foreignKeysPosOrders,
            _indicesPosOrders)
        val _existingPosOrders: TableInfo = read(connection, "pos_orders")
        if (!_infoPosOrders.equals(_existingPosOrders)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pos_orders(com.miriria.shared.PosOrderEntity).
              | Expected:
              |""".trimMargin() + _infoPosOrders + """
              |
              | Found:
              |""".trimMargin() + _existingPosOrders)
        }
        // Expected pos_order_items, with dish_id as the only nullable column.
        val _columnsPosOrderItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPosOrderItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderItems.put("order_id", TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderItems.put("dish_id", TableInfo.Column("dish_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderItems.put("dish_name_snapshot", TableInfo.Column("dish_name_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderItems.put("category_name_snapshot", TableInfo.Column("category_name_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderItems.put("unit_price_fen", TableInfo.Column("unit_price_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderItems.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderItems.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderItems.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPosOrderItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The delete action must be CASCADE here, unlike the RESTRICT keys elsewhere, or the live
        // table fails the check.
        _foreignKeysPosOrderItems.add(TableInfo.ForeignKey("pos_orders", "CASCADE", "NO ACTION",
            listOf("order_id"), listOf("id")))
        val _indicesPosOrderItems: MutableSet<TableInfo.Index> = mutableSetOf()
        // Plain index on order_id.
        _indicesPosOrderItems.add(TableInfo.Index("index_pos_order_items_order_id", false,
            listOf("order_id"), listOf("ASC")))
        // Plain index on dish_id.
        _indicesPosOrderItems.add(TableInfo.Index("index_pos_order_items_dish_id", false,
            listOf("dish_id"), listOf("ASC")))
        val _infoPosOrderItems: TableInfo = TableInfo("pos_order_items", _columnsPosOrderItems,
            _foreignKeysPosOrderItems, _indicesPosOrderItems)
        val _existingPosOrderItems: TableInfo = read(connection, "pos_order_items")
        if (!_infoPosOrderItems.equals(_existingPosOrderItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pos_order_items(com.miriria.shared.PosOrderItemEntity).
              | Expected:
              |""".trimMargin() + _infoPosOrderItems + """
              |
              | Found:
              |""".trimMargin() + _existingPosOrderItems)
        }
        // Expected reservations: table_id, arrived_at and cancelled_at nullable, everything else
        // required.
        val _columnsReservations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReservations.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("customer_name", TableInfo.Column("customer_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("party_size", TableInfo.Column("party_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("arrival_at", TableInfo.Column("arrival_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("expected_end_at", TableInfo.Column("expected_end_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("table_id", TableInfo.Column("table_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("table_name_snapshot", TableInfo.Column("table_name_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("remark", TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("arrived_at", TableInfo.Column("arrived_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReservations.put("cancelled_at", TableInfo.Column("cancelled_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReservations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReservations: MutableSet<TableInfo.Index> = mutableSetOf()
        // Single-column index on arrival_at.
        _indicesReservations.add(TableInfo.Index("index_reservations_arrival_at", false,
            listOf("arrival_at"), listOf("ASC")))
        // Single-column index on expected_end_at.
        _indicesReservations.add(TableInfo.Index("index_reservations_expected_end_at", false,
            listOf("expected_end_at"), listOf("ASC")))
        // Single-column index on table_id.
        _indicesReservations.add(TableInfo.Index("index_reservations_table_id", false,
            listOf("table_id"), listOf("ASC")))
        // Single-column index on status.
        _indicesReservations.add(TableInfo.Index("index_reservations_status", false, listOf("status"),
            listOf("ASC")))
        // A composite index lists its columns in order with one sort order each; the live index
        // must have table_id first and arrival_at second, both ascending.
        _indicesReservations.add(TableInfo.Index("index_reservations_table_id_arrival_at", false,
            listOf("table_id", "arrival_at"), listOf("ASC", "ASC")))
        val _infoReservations: TableInfo = TableInfo("reservations", _columnsReservations,
            _foreignKeysReservations, _indicesReservations)
        val _existingReservations: TableInfo = read(connection, "reservations")
        if (!_infoReservations.equals(_existingReservations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |reservations(com.miriria.shared.ReservationEntity).
              | Expected:
              |""".trimMargin() + _infoReservations + """
              |
              | Found:
              |""".trimMargin() + _existingReservations)
        }
        // Expected expenses: seven NOT NULL columns and two plain indices.
        val _columnsExpenses: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsExpenses.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("amount_cents", TableInfo.Column("amount_cents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("category_code", TableInfo.Column("category_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("expense_date", TableInfo.Column("expense_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExpenses: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesExpenses: MutableSet<TableInfo.Index> = mutableSetOf()
        // Plain index on expense_date.
        _indicesExpenses.add(TableInfo.Index("index_expenses_expense_date", false,
            listOf("expense_date"), listOf("ASC")))
        // Plain index on category_code.
        _indicesExpenses.add(TableInfo.Index("index_expenses_category_code", false,
            listOf("category_code"), listOf("ASC")))
        val _infoExpenses: TableInfo = TableInfo("expenses", _columnsExpenses, _foreignKeysExpenses,
            _indicesExpenses)
        val _existingExpenses: TableInfo = read(connection, "expenses")
        if (!_infoExpenses.equals(_existingExpenses)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |expenses(com.miriria.shared.ExpenseEntity).
              | Expected:
              |""".trimMargin() + _infoExpenses + """
              |
              | Found:
              |""".trimMargin() + _existingExpenses)
        }
        // Expected order_refunds: 16 columns, with the member snapshots and refund_items_json
        // nullable.
        val _columnsOrderRefunds: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOrderRefunds.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("order_id", TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("order_number_snapshot", TableInfo.Column("order_number_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("member_id_snapshot", TableInfo.Column("member_id_snapshot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("member_name_snapshot", TableInfo.Column("member_name_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("member_phone_snapshot", TableInfo.Column("member_phone_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("refund_amount_fen", TableInfo.Column("refund_amount_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("payment_method", TableInfo.Column("payment_method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("refund_type", TableInfo.Column("refund_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("refund_items_json", TableInfo.Column("refund_items_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("sequence_no", TableInfo.Column("sequence_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("reason_code", TableInfo.Column("reason_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("reason_name_snapshot", TableInfo.Column("reason_name_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("refunded_at", TableInfo.Column("refunded_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefunds.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOrderRefunds: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // RESTRICT toward pos_orders is part of the check, so it cannot be loosened in the live
        // table alone.
        _foreignKeysOrderRefunds.add(TableInfo.ForeignKey("pos_orders", "RESTRICT", "NO ACTION",
            listOf("order_id"), listOf("id")))
        val _indicesOrderRefunds: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesOrderRefunds.add(TableInfo.Index("index_order_refunds_order_id", false,
            listOf("order_id"), listOf("ASC")))
        // The unique pair index must list order_id then sequence_no.
        _indicesOrderRefunds.add(TableInfo.Index("index_order_refunds_order_id_sequence_no", true,
            listOf("order_id", "sequence_no"), listOf("ASC", "ASC")))
        // Plain index on refunded_at.
        _indicesOrderRefunds.add(TableInfo.Index("index_order_refunds_refunded_at", false,
            listOf("refunded_at"), listOf("ASC")))
        // Plain index on payment_method.
        _indicesOrderRefunds.add(TableInfo.Index("index_order_refunds_payment_method", false,
            listOf("payment_method"), listOf("ASC")))
        val _infoOrderRefunds: TableInfo = TableInfo("order_refunds", _columnsOrderRefunds,
            _foreignKeysOrderRefunds, _indicesOrderRefunds)
        val _existingOrderRefunds: TableInfo = read(connection, "order_refunds")
        if (!_infoOrderRefunds.equals(_existingOrderRefunds)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |order_refunds(com.miriria.shared.OrderRefundEntity).
              | Expected:
              |""".trimMargin() + _infoOrderRefunds + """
              |
              | Found:
              |""".trimMargin() + _existingOrderRefunds)
        }
        // Expected member_wallets.
        val _columnsMemberWallets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMemberWallets.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWallets.put("member_id", TableInfo.Column("member_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWallets.put("balance_fen", TableInfo.Column("balance_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWallets.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWallets.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMemberWallets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Wallets point to members with RESTRICT.
        _foreignKeysMemberWallets.add(TableInfo.ForeignKey("members", "RESTRICT", "NO ACTION",
            listOf("member_id"), listOf("id")))
        val _indicesMemberWallets: MutableSet<TableInfo.Index> = mutableSetOf()
        // Unique member_id, enforcing one wallet per member.
        _indicesMemberWallets.add(TableInfo.Index("index_member_wallets_member_id", true,
            listOf("member_id"), listOf("ASC")))
        val _infoMemberWallets: TableInfo = TableInfo("member_wallets", _columnsMemberWallets,
            _foreignKeysMemberWallets, _indicesMemberWallets)
        val _existingMemberWallets: TableInfo = read(connection, "member_wallets")
        if (!_infoMemberWallets.equals(_existingMemberWallets)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |member_wallets(com.miriria.shared.MemberWalletEntity).
              | Expected:
              |""".trimMargin() + _infoMemberWallets + """
              |
              | Found:
              |""".trimMargin() + _existingMemberWallets)
        }
        // Expected member_top_ups: the four reversal columns are nullable; business_key and
        // is_reversed are not.
        val _columnsMemberTopUps: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMemberTopUps.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberTopUps.put("member_id", TableInfo.Column("member_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberTopUps.put("amount_fen", TableInfo.Column("amount_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberTopUps.put("payment_method", TableInfo.Column("payment_method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberTopUps.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberTopUps.put("business_key", TableInfo.Column("business_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberTopUps.put("is_reversed", TableInfo.Column("is_reversed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberTopUps.put("reversed_at", TableInfo.Column("reversed_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberTopUps.put("reversal_reason", TableInfo.Column("reversal_reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberTopUps.put("reversal_note", TableInfo.Column("reversal_note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberTopUps.put("reversal_business_key", TableInfo.Column("reversal_business_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberTopUps.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMemberTopUps: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Top-ups point to members with RESTRICT.
        _foreignKeysMemberTopUps.add(TableInfo.ForeignKey("members", "RESTRICT", "NO ACTION",
            listOf("member_id"), listOf("id")))
        val _indicesMemberTopUps: MutableSet<TableInfo.Index> = mutableSetOf()
        // Plain index on member_id.
        _indicesMemberTopUps.add(TableInfo.Index("index_member_top_ups_member_id", false,
            listOf("member_id"), listOf("ASC")))
        // Plain index on created_at.
        _indicesMemberTopUps.add(TableInfo.Index("index_member_top_ups_created_at", false,
            listOf("created_at"), listOf("ASC")))
        // Plain index on payment_method.
        _indicesMemberTopUps.add(TableInfo.Index("index_member_top_ups_payment_method", false,
            listOf("payment_method"), listOf("ASC")))
        // Both business-key indices must be unique.
        _indicesMemberTopUps.add(TableInfo.Index("index_member_top_ups_business_key", true,
            listOf("business_key"), listOf("ASC")))
        // Unique even though the column is nullable.
        _indicesMemberTopUps.add(TableInfo.Index("index_member_top_ups_reversal_business_key", true,
            listOf("reversal_business_key"), listOf("ASC")))
        val _infoMemberTopUps: TableInfo = TableInfo("member_top_ups", _columnsMemberTopUps,
            _foreignKeysMemberTopUps, _indicesMemberTopUps)
        val _existingMemberTopUps: TableInfo = read(connection, "member_top_ups")
        if (!_infoMemberTopUps.equals(_existingMemberTopUps)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |member_top_ups(com.miriria.shared.MemberTopUpEntity).
              | Expected:
              |""".trimMargin() + _infoMemberTopUps + """
              |
              | Found:
              |""".trimMargin() + _existingMemberTopUps)
        }
        // Expected member_wallet_transactions: related ids and external_payment_method nullable.
        val _columnsMemberWalletTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMemberWalletTransactions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWalletTransactions.put("member_id", TableInfo.Column("member_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWalletTransactions.put("business_type", TableInfo.Column("business_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWalletTransactions.put("amount_delta_fen", TableInfo.Column("amount_delta_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWalletTransactions.put("balance_before_fen", TableInfo.Column("balance_before_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWalletTransactions.put("balance_after_fen", TableInfo.Column("balance_after_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWalletTransactions.put("related_order_id", TableInfo.Column("related_order_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWalletTransactions.put("related_top_up_id", TableInfo.Column("related_top_up_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWalletTransactions.put("external_payment_method", TableInfo.Column("external_payment_method", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWalletTransactions.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWalletTransactions.put("business_key", TableInfo.Column("business_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberWalletTransactions.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMemberWalletTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Ledger rows point to members with RESTRICT.
        _foreignKeysMemberWalletTransactions.add(TableInfo.ForeignKey("members", "RESTRICT", "NO ACTION",
            listOf("member_id"), listOf("id")))
        val _indicesMemberWalletTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        // Plain index on member_id.
        _indicesMemberWalletTransactions.add(TableInfo.Index("index_member_wallet_transactions_member_id",
            false, listOf("member_id"), listOf("ASC")))
        // Plain index on business_type.
        _indicesMemberWalletTransactions.add(TableInfo.Index("index_member_wallet_transactions_business_type",
            false, listOf("business_type"), listOf("ASC")))
        // Plain index on created_at.
        _indicesMemberWalletTransactions.add(TableInfo.Index("index_member_wallet_transactions_created_at",
            false, listOf("created_at"), listOf("ASC")))
        // Plain index on related_order_id.
        _indicesMemberWalletTransactions.add(TableInfo.Index("index_member_wallet_transactions_related_order_id",
            false, listOf("related_order_id"), listOf("ASC")))
        // Plain index on related_top_up_id.
        _indicesMemberWalletTransactions.add(TableInfo.Index("index_member_wallet_transactions_related_top_up_id",
            false, listOf("related_top_up_id"), listOf("ASC")))
        // Of the six indices, only business_key is expected unique.
        _indicesMemberWalletTransactions.add(TableInfo.Index("index_member_wallet_transactions_business_key",
            true, listOf("business_key"), listOf("ASC")))
        val _infoMemberWalletTransactions: TableInfo = TableInfo("member_wallet_transactions",
            _columnsMemberWalletTransactions, _foreignKeysMemberWalletTransactions,
            _indicesMemberWalletTransactions)
        val _existingMemberWalletTransactions: TableInfo = read(connection,
            "member_wallet_transactions")
        if (!_infoMemberWalletTransactions.equals(_existingMemberWalletTransactions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |member_wallet_transactions(com.miriria.shared.MemberWalletTransactionEntity).
              | Expected:
              |""".trimMargin() + _infoMemberWalletTransactions + """
              |
              | Found:
              |""".trimMargin() + _existingMemberWalletTransactions)
        }
        // Expected owner_operation_logs: 18 columns, amount_fen the only nullable one, and no
        // foreign keys.
        val _columnsOwnerOperationLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOwnerOperationLogs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("operated_at", TableInfo.Column("operated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("operation_type", TableInfo.Column("operation_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("result", TableInfo.Column("result", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("target_type", TableInfo.Column("target_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("target_id", TableInfo.Column("target_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("target_summary", TableInfo.Column("target_summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("amount_fen", TableInfo.Column("amount_fen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("note_summary", TableInfo.Column("note_summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("platform", TableInfo.Column("platform", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("app_version", TableInfo.Column("app_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("verified_by_pin", TableInfo.Column("verified_by_pin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("used_recovery_code", TableInfo.Column("used_recovery_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("operator_id", TableInfo.Column("operator_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("operator_name", TableInfo.Column("operator_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("failure_code", TableInfo.Column("failure_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerOperationLogs.put("business_key", TableInfo.Column("business_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOwnerOperationLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOwnerOperationLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        // Plain index on operated_at.
        _indicesOwnerOperationLogs.add(TableInfo.Index("index_owner_operation_logs_operated_at",
            false, listOf("operated_at"), listOf("ASC")))
        // Plain index on operation_type.
        _indicesOwnerOperationLogs.add(TableInfo.Index("index_owner_operation_logs_operation_type",
            false, listOf("operation_type"), listOf("ASC")))
        // Unique business_key for logs.
        _indicesOwnerOperationLogs.add(TableInfo.Index("index_owner_operation_logs_business_key",
            true, listOf("business_key"), listOf("ASC")))
        val _infoOwnerOperationLogs: TableInfo = TableInfo("owner_operation_logs",
            _columnsOwnerOperationLogs, _foreignKeysOwnerOperationLogs, _indicesOwnerOperationLogs)
        val _existingOwnerOperationLogs: TableInfo = read(connection, "owner_operation_logs")
        if (!_infoOwnerOperationLogs.equals(_existingOwnerOperationLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |owner_operation_logs(com.miriria.shared.OwnerOperationLogEntity).
              | Expected:
              |""".trimMargin() + _infoOwnerOperationLogs + """
              |
              | Found:
              |""".trimMargin() + _existingOwnerOperationLogs)
        }
        // Expected member_points.
        val _columnsMemberPoints: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMemberPoints.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPoints.put("member_id", TableInfo.Column("member_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPoints.put("points", TableInfo.Column("points", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPoints.put("total_earned", TableInfo.Column("total_earned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPoints.put("total_redeemed", TableInfo.Column("total_redeemed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPoints.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPoints.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMemberPoints: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Points rows point to members with RESTRICT.
        _foreignKeysMemberPoints.add(TableInfo.ForeignKey("members", "RESTRICT", "NO ACTION",
            listOf("member_id"), listOf("id")))
        val _indicesMemberPoints: MutableSet<TableInfo.Index> = mutableSetOf()
        // Unique member_id, enforcing one points row per member.
        _indicesMemberPoints.add(TableInfo.Index("index_member_points_member_id", true,
            listOf("member_id"), listOf("ASC")))
        val _infoMemberPoints: TableInfo = TableInfo("member_points", _columnsMemberPoints,
            _foreignKeysMemberPoints, _indicesMemberPoints)
        val _existingMemberPoints: TableInfo = read(connection, "member_points")
        if (!_infoMemberPoints.equals(_existingMemberPoints)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |member_points(com.miriria.shared.MemberPointsEntity).
              | Expected:
              |""".trimMargin() + _infoMemberPoints + """
              |
              | Found:
              |""".trimMargin() + _existingMemberPoints)
        }
        // Expected member_point_transactions: related_order_id and coupon_id nullable.
        val _columnsMemberPointTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMemberPointTransactions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPointTransactions.put("member_id", TableInfo.Column("member_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPointTransactions.put("business_type", TableInfo.Column("business_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPointTransactions.put("points_delta", TableInfo.Column("points_delta", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPointTransactions.put("balance_before", TableInfo.Column("balance_before", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPointTransactions.put("balance_after", TableInfo.Column("balance_after", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPointTransactions.put("related_order_id", TableInfo.Column("related_order_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPointTransactions.put("coupon_id", TableInfo.Column("coupon_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPointTransactions.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPointTransactions.put("business_key", TableInfo.Column("business_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemberPointTransactions.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMemberPointTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Point ledger rows point to members with RESTRICT.
        _foreignKeysMemberPointTransactions.add(TableInfo.ForeignKey("members", "RESTRICT", "NO ACTION",
            listOf("member_id"), listOf("id")))
        val _indicesMemberPointTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        // Plain index on member_id.
        _indicesMemberPointTransactions.add(TableInfo.Index("index_member_point_transactions_member_id",
            false, listOf("member_id"), listOf("ASC")))
        // Plain index on business_type.
        _indicesMemberPointTransactions.add(TableInfo.Index("index_member_point_transactions_business_type",
            false, listOf("business_type"), listOf("ASC")))
        // Plain index on created_at.
        _indicesMemberPointTransactions.add(TableInfo.Index("index_member_point_transactions_created_at",
            false, listOf("created_at"), listOf("ASC")))
        // Plain index on related_order_id.
        _indicesMemberPointTransactions.add(TableInfo.Index("index_member_point_transactions_related_order_id",
            false, listOf("related_order_id"), listOf("ASC")))
        // Only the business_key index is unique here.
        _indicesMemberPointTransactions.add(TableInfo.Index("index_member_point_transactions_business_key",
            true, listOf("business_key"), listOf("ASC")))
        val _infoMemberPointTransactions: TableInfo = TableInfo("member_point_transactions",
            _columnsMemberPointTransactions, _foreignKeysMemberPointTransactions,
            _indicesMemberPointTransactions)
        val _existingMemberPointTransactions: TableInfo = read(connection,
            "member_point_transactions")
        if (!_infoMemberPointTransactions.equals(_existingMemberPointTransactions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |member_point_transactions(com.miriria.shared.MemberPointTransactionEntity).
              | Expected:
              |""".trimMargin() + _infoMemberPointTransactions + """
              |
              | Found:
              |""".trimMargin() + _existingMemberPointTransactions)
        }
        // Expected coupons: 15 NOT NULL columns, with no keys and no indices.
        val _columnsCoupons: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCoupons.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("coupon_type", TableInfo.Column("coupon_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("threshold_fen", TableInfo.Column("threshold_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("value_fen", TableInfo.Column("value_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("discount_per_mille", TableInfo.Column("discount_per_mille", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("scope", TableInfo.Column("scope", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("member_ids", TableInfo.Column("member_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("valid_from", TableInfo.Column("valid_from", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("valid_to", TableInfo.Column("valid_to", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("total_count", TableInfo.Column("total_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("used_count", TableInfo.Column("used_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCoupons.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCoupons: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // An empty index set means any index added to coupons in SQL would fail validation.
        val _indicesCoupons: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCoupons: TableInfo = TableInfo("coupons", _columnsCoupons, _foreignKeysCoupons,
            _indicesCoupons)
        val _existingCoupons: TableInfo = read(connection, "coupons")
        if (!_infoCoupons.equals(_existingCoupons)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |coupons(com.miriria.shared.CouponEntity).
              | Expected:
              |""".trimMargin() + _infoCoupons + """
              |
              | Found:
              |""".trimMargin() + _existingCoupons)
        }
        // Expected coupon_redemptions.
        val _columnsCouponRedemptions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCouponRedemptions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCouponRedemptions.put("coupon_id", TableInfo.Column("coupon_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCouponRedemptions.put("order_id", TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCouponRedemptions.put("member_id", TableInfo.Column("member_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCouponRedemptions.put("discount_fen", TableInfo.Column("discount_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCouponRedemptions.put("redeemed_at", TableInfo.Column("redeemed_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCouponRedemptions.put("business_key", TableInfo.Column("business_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCouponRedemptions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The only foreign key is order_id with RESTRICT; coupon_id and member_id must stay
        // unkeyed.
        _foreignKeysCouponRedemptions.add(TableInfo.ForeignKey("pos_orders", "RESTRICT", "NO ACTION",
            listOf("order_id"), listOf("id")))
        val _indicesCouponRedemptions: MutableSet<TableInfo.Index> = mutableSetOf()
        // Plain index on coupon_id.
        _indicesCouponRedemptions.add(TableInfo.Index("index_coupon_redemptions_coupon_id", false,
            listOf("coupon_id"), listOf("ASC")))
        // Plain index on member_id.
        _indicesCouponRedemptions.add(TableInfo.Index("index_coupon_redemptions_member_id", false,
            listOf("member_id"), listOf("ASC")))
        // Plain index on order_id.
        _indicesCouponRedemptions.add(TableInfo.Index("index_coupon_redemptions_order_id", false,
            listOf("order_id"), listOf("ASC")))
        // Unique business_key for redemptions.
        _indicesCouponRedemptions.add(TableInfo.Index("index_coupon_redemptions_business_key", true,
            listOf("business_key"), listOf("ASC")))
        val _infoCouponRedemptions: TableInfo = TableInfo("coupon_redemptions",
            _columnsCouponRedemptions, _foreignKeysCouponRedemptions, _indicesCouponRedemptions)
        val _existingCouponRedemptions: TableInfo = read(connection, "coupon_redemptions")
        if (!_infoCouponRedemptions.equals(_existingCouponRedemptions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |coupon_redemptions(com.miriria.shared.CouponRedemptionEntity).
              | Expected:
              |""".trimMargin() + _infoCouponRedemptions + """
              |
              | Found:
              |""".trimMargin() + _existingCouponRedemptions)
        }
        // Expected pos_order_payments.
        val _columnsPosOrderPayments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPosOrderPayments.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderPayments.put("order_id", TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderPayments.put("payment_method", TableInfo.Column("payment_method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderPayments.put("amount_fen", TableInfo.Column("amount_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPosOrderPayments.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPosOrderPayments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // CASCADE toward pos_orders.
        _foreignKeysPosOrderPayments.add(TableInfo.ForeignKey("pos_orders", "CASCADE", "NO ACTION",
            listOf("order_id"), listOf("id")))
        val _indicesPosOrderPayments: MutableSet<TableInfo.Index> = mutableSetOf()
        // Plain index on order_id.
        _indicesPosOrderPayments.add(TableInfo.Index("index_pos_order_payments_order_id", false,
            listOf("order_id"), listOf("ASC")))
        val _infoPosOrderPayments: TableInfo = TableInfo("pos_order_payments",
            _columnsPosOrderPayments, _foreignKeysPosOrderPayments, _indicesPosOrderPayments)
        val _existingPosOrderPayments: TableInfo = read(connection, "pos_order_payments")
        if (!_infoPosOrderPayments.equals(_existingPosOrderPayments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pos_order_payments(com.miriria.shared.PosOrderPaymentEntity).
              | Expected:
              |""".trimMargin() + _infoPosOrderPayments + """
              |
              | Found:
              |""".trimMargin() + _existingPosOrderPayments)
        }
        // Expected order_refund_splits.
        val _columnsOrderRefundSplits: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOrderRefundSplits.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefundSplits.put("refund_id", TableInfo.Column("refund_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefundSplits.put("payment_method", TableInfo.Column("payment_method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefundSplits.put("amount_fen", TableInfo.Column("amount_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderRefundSplits.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOrderRefundSplits: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // CASCADE toward order_refunds, not toward pos_orders.
        _foreignKeysOrderRefundSplits.add(TableInfo.ForeignKey("order_refunds", "CASCADE", "NO ACTION",
            listOf("refund_id"), listOf("id")))
        val _indicesOrderRefundSplits: MutableSet<TableInfo.Index> = mutableSetOf()
        // Plain index on refund_id.
        _indicesOrderRefundSplits.add(TableInfo.Index("index_order_refund_splits_refund_id", false,
            listOf("refund_id"), listOf("ASC")))
        // Plain index on payment_method.
        _indicesOrderRefundSplits.add(TableInfo.Index("index_order_refund_splits_payment_method",
            false, listOf("payment_method"), listOf("ASC")))
        val _infoOrderRefundSplits: TableInfo = TableInfo("order_refund_splits",
            _columnsOrderRefundSplits, _foreignKeysOrderRefundSplits, _indicesOrderRefundSplits)
        val _existingOrderRefundSplits: TableInfo = read(connection, "order_refund_splits")
        if (!_infoOrderRefundSplits.equals(_existingOrderRefundSplits)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |order_refund_splits(com.miriria.shared.OrderRefundSplitEntity).
              | Expected:
              |""".trimMargin() + _infoOrderRefundSplits + """
              |
              | Found:
              |""".trimMargin() + _existingOrderRefundSplits)
        }
        // Expected operators: no indices, so names are not uniquely enforced.
        val _columnsOperators: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOperators.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperators.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperators.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperators.put("pin", TableInfo.Column("pin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperators.put("is_active", TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperators.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperators.put("created_by", TableInfo.Column("created_by", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOperators: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOperators: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOperators: TableInfo = TableInfo("operators", _columnsOperators,
            _foreignKeysOperators, _indicesOperators)
        val _existingOperators: TableInfo = read(connection, "operators")
        if (!_infoOperators.equals(_existingOperators)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |operators(com.miriria.shared.OperatorEntity).
              | Expected:
              |""".trimMargin() + _infoOperators + """
              |
              | Found:
              |""".trimMargin() + _existingOperators)
        }
        // Expected shifts: ended_at and closing_float_fen nullable; operator_id is TEXT.
        val _columnsShifts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsShifts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("operator_id", TableInfo.Column("operator_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("operator_name", TableInfo.Column("operator_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("started_at", TableInfo.Column("started_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("ended_at", TableInfo.Column("ended_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("opening_float_fen", TableInfo.Column("opening_float_fen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("closing_float_fen", TableInfo.Column("closing_float_fen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShifts.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysShifts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // No indices are expected on shifts.
        val _indicesShifts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoShifts: TableInfo = TableInfo("shifts", _columnsShifts, _foreignKeysShifts,
            _indicesShifts)
        val _existingShifts: TableInfo = read(connection, "shifts")
        if (!_infoShifts.equals(_existingShifts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |shifts(com.miriria.shared.ShiftEntity).
              | Expected:
              |""".trimMargin() + _infoShifts + """
              |
              | Found:
              |""".trimMargin() + _existingShifts)
        }
        // Expected combo_defs.
        val _columnsComboDefs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsComboDefs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboDefs.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboDefs.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboDefs.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysComboDefs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesComboDefs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoComboDefs: TableInfo = TableInfo("combo_defs", _columnsComboDefs,
            _foreignKeysComboDefs, _indicesComboDefs)
        val _existingComboDefs: TableInfo = read(connection, "combo_defs")
        if (!_infoComboDefs.equals(_existingComboDefs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |combo_defs(com.miriria.shared.ComboDefEntity).
              | Expected:
              |""".trimMargin() + _infoComboDefs + """
              |
              | Found:
              |""".trimMargin() + _existingComboDefs)
        }
        // Expected combo_items.
        val _columnsComboItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsComboItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboItems.put("combo_id", TableInfo.Column("combo_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboItems.put("dish_id", TableInfo.Column("dish_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboItems.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysComboItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // CASCADE toward combo_defs.
        _foreignKeysComboItems.add(TableInfo.ForeignKey("combo_defs", "CASCADE", "NO ACTION",
            listOf("combo_id"), listOf("id")))
        val _indicesComboItems: MutableSet<TableInfo.Index> = mutableSetOf()
        // Plain index on combo_id.
        _indicesComboItems.add(TableInfo.Index("index_combo_items_combo_id", false,
            listOf("combo_id"), listOf("ASC")))
        val _infoComboItems: TableInfo = TableInfo("combo_items", _columnsComboItems,
            _foreignKeysComboItems, _indicesComboItems)
        val _existingComboItems: TableInfo = read(connection, "combo_items")
        if (!_infoComboItems.equals(_existingComboItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |combo_items(com.miriria.shared.ComboItemEntity).
              | Expected:
              |""".trimMargin() + _infoComboItems + """
              |
              | Found:
              |""".trimMargin() + _existingComboItems)
        }
        // Expected queue_tickets.
        val _columnsQueueTickets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsQueueTickets.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueueTickets.put("ticket_no", TableInfo.Column("ticket_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueueTickets.put("party_size", TableInfo.Column("party_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueueTickets.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueueTickets.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueueTickets.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueueTickets.put("called_at", TableInfo.Column("called_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueueTickets.put("finished_at", TableInfo.Column("finished_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysQueueTickets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesQueueTickets: MutableSet<TableInfo.Index> = mutableSetOf()
        // Plain index on status.
        _indicesQueueTickets.add(TableInfo.Index("index_queue_tickets_status", false,
            listOf("status"), listOf("ASC")))
        // Non-unique, matching the plain index on ticket_no.
        _indicesQueueTickets.add(TableInfo.Index("index_queue_tickets_ticket_no", false,
            listOf("ticket_no"), listOf("ASC")))
        val _infoQueueTickets: TableInfo = TableInfo("queue_tickets", _columnsQueueTickets,
            _foreignKeysQueueTickets, _indicesQueueTickets)
        val _existingQueueTickets: TableInfo = read(connection, "queue_tickets")
        if (!_infoQueueTickets.equals(_existingQueueTickets)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |queue_tickets(com.miriria.shared.QueueTicketEntity).
              | Expected:
              |""".trimMargin() + _infoQueueTickets + """
              |
              | Found:
              |""".trimMargin() + _existingQueueTickets)
        }
        // Reached only when every table above matched its expected shape.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    // Room keeps this delegate and calls its methods during create, migrate and open.
    return _openDelegate
  }

  /**
   * Lists the tables whose writes Room tracks so that observed queries rerun after a change. The
   * shadow-table map is empty because no FTS tables exist, and the view map is empty because no
   * views are defined. Observing a table missing from this list fails, so a new table must be
   * added here.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "shop_settings", "members",
        "dish_categories", "dishes", "table_sections", "dining_tables", "app_metadata", "pos_orders",
        "pos_order_items", "reservations", "expenses", "order_refunds", "member_wallets",
        "member_top_ups", "member_wallet_transactions", "owner_operation_logs", "member_points",
        "member_point_transactions", "coupons", "coupon_redemptions", "pos_order_payments",
        "order_refund_splits", "operators", "shifts", "combo_defs", "combo_items", "queue_tickets")
  }

  /**
   * Deletes every row from the listed tables but keeps the tables and room_master_table. true
   * tells Room the schema has foreign keys, so it relaxes their checking during the clear;
   * otherwise RESTRICT rules such as the one from dishes to dish_categories could stop a parent
   * from being emptied. A table left out of this list keeps its rows after a clear.
   */
  public override fun clearAllTables() {
    super.performClear(true, "shop_settings", "members", "dishes", "dish_categories",
        "dining_tables", "table_sections", "app_metadata", "pos_orders", "pos_order_items",
        "reservations", "expenses", "order_refunds", "member_wallets", "member_top_ups",
        "member_wallet_transactions", "owner_operation_logs", "member_points",
        "member_point_transactions", "coupons", "coupon_redemptions", "pos_order_payments",
        "order_refund_splits", "operators", "shifts", "combo_defs", "combo_items", "queue_tickets")
  }

  /**
   * Maps each DAO interface to the type-converter classes its implementation needs. Room checks
   * this against the converters supplied when the database is built and reports any that are
   * missing.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PosDao::class, PosDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OrderDao::class, OrderDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReservationDao::class, ReservationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MemberDao::class, MemberDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExpenseDao::class, ExpenseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WalletDao::class, WalletDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OwnerOperationLogDao::class, OwnerOperationLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LoyaltyDao::class, LoyaltyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OperatorDao::class, OperatorDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ShiftDao::class, ShiftDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ComboDao::class, ComboDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(QueueDao::class, QueueDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are needed, so Room expects none to be supplied.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns no migrations and ignores the spec map. Moving to a new schema version relies only on
   * migrations registered with the builder, or on a destructive reset through dropAllTables and
   * createAllTables.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns its lazy holder's value, building the DAO on first use and reusing it
   * afterwards.
   */
  public override fun posDao(): PosDao = _posDao.value

  public override fun orderDao(): OrderDao = _orderDao.value

  public override fun reservationDao(): ReservationDao = _reservationDao.value

  public override fun memberDao(): MemberDao = _memberDao.value

  public override fun expenseDao(): ExpenseDao = _expenseDao.value

  public override fun walletDao(): WalletDao = _walletDao.value

  public override fun ownerOperationLogDao(): OwnerOperationLogDao = _ownerOperationLogDao.value

  public override fun loyaltyDao(): LoyaltyDao = _loyaltyDao.value

  public override fun operatorDao(): OperatorDao = _operatorDao.value

  public override fun shiftDao(): ShiftDao = _shiftDao.value

  public override fun comboDao(): ComboDao = _comboDao.value

  public override fun queueDao(): QueueDao = _queueDao.value
}
