/*
 * Holds one queue ticket; status stores a QueueTicketStatus name, and calledAt and finishedAt
 * default to null.
 */
package com.miriria.shared

data class QueueTicketEntity(
    val id: Long = 0,
    val ticketNo: Int,
    val partySize: Int = 1,
    val status: String = QueueTicketStatus.WAITING.name,
    val note: String = "",
    val createdAt: Long,
    val calledAt: Long? = null,
    val finishedAt: Long? = null,
)
