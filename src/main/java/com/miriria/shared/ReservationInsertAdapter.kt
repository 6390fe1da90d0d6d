/*
 * Writes a ReservationEntity as a new row in the reservations table for Room's insert path.
 * createQuery supplies the statement, and bind fills its fourteen placeholders in the same column
 * order, so adding or reordering a column means changing both methods together.
 */
package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class ReservationInsertAdapter : EntityInsertAdapter<ReservationEntity>() {
    /**
     * nullif(?, 0) stores NULL instead of an id of 0, which lets the database assign the key for a
     * new entity; OR ABORT makes a constraint violation fail the statement.
     */
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `reservations` (`id`,`customer_name`,`phone`,`party_size`,`arrival_at`,`expected_end_at`,`table_id`,`table_name_snapshot`,`status`,`remark`,`created_at`,`updated_at`,`arrived_at`,`cancelled_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ReservationEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.customerName)
        statement.bindText(3, entity.phone)
        statement.bindLong(4, entity.partySize.toLong())
        statement.bindLong(5, entity.arrivalAt)
        statement.bindLong(6, entity.expectedEndAt)
        // Nullable fields bind SQL NULL explicitly rather than a placeholder number.
        val _tmpTableId: Long? = entity.tableId
        if (_tmpTableId == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, _tmpTableId)
        }
        statement.bindText(8, entity.tableNameSnapshot)
        statement.bindText(9, entity.status)
        statement.bindText(10, entity.remark)
        statement.bindLong(11, entity.createdAt)
        statement.bindLong(12, entity.updatedAt)
        val _tmpArrivedAt: Long? = entity.arrivedAt
        if (_tmpArrivedAt == null) {
            statement.bindNull(13)
        } else {
            statement.bindLong(13, _tmpArrivedAt)
        }
        val _tmpCancelledAt: Long? = entity.cancelledAt
        if (_tmpCancelledAt == null) {
            statement.bindNull(14)
        } else {
            statement.bindLong(14, _tmpCancelledAt)
        }
    }
}
