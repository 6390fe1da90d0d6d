package com.miriria.shared

internal class QueueScreenContentTypeMapper(
    private val contentType: (item: QueueTicketEntity) -> Any?,
    private val items: List<QueueTicketEntity>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; a null result is passed through unchanged.
     */
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
