/*
 * Writes a changed ReservationEntity over its existing row for Room's update path. createQuery
 * sets every column, the id included, and bind fills placeholders 1 to 14 in column order plus a
 * fifteenth for the WHERE clause. The column lists of both methods must therefore stay aligned.
 */
package com.miriria.shared

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

class ReservationUpdateAdapter : EntityDeleteOrUpdateAdapter<ReservationEntity>() {
    /**
     * OR ABORT makes a constraint violation fail the statement; when no row has the id, nothing
     * changes and the update reports 0 rows.
     */
    protected override fun createQuery(): String = "UPDATE OR ABORT `reservations` SET `id` = ?,`customer_name` = ?,`phone` = ?,`party_size` = ?,`arrival_at` = ?,`expected_end_at` = ?,`table_id` = ?,`table_name_snapshot` = ?,`status` = ?,`remark` = ?,`created_at` = ?,`updated_at` = ?,`arrived_at` = ?,`cancelled_at` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ReservationEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.customerName)
        statement.bindText(3, entity.phone)
        statement.bindLong(4, entity.partySize.toLong())
        statement.bindLong(5, entity.arrivalAt)
        statement.bindLong(6, entity.expectedEndAt)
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
        // The WHERE id comes from the same entity as the SET id, so the matched row keeps its key;
        // updateBookedReservation chooses the target row by copying id into the entity first.
        statement.bindLong(15, entity.id)
    }
}
