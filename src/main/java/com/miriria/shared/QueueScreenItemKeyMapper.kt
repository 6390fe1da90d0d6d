package com.miriria.shared

internal class QueueScreenItemKeyMapper(
    private val key: ((item: QueueTicketEntity) -> Any),
    private val items: List<QueueTicketEntity>,
) : (Int) -> Any {
    /**
     * An index outside items throws; LazyList requires the returned keys be unique.
     */
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
