package com.miriria.shared

/**
 * Every ticket gets content type null, so all rows share one type.
 */
internal val QueueScreenDefaultContentType: (item: QueueTicketEntity) -> Any? = { null }
