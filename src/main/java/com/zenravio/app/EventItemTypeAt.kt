/*
 * Returns the content type the given function assigns to the event at an index.
 */
package com.zenravio.app

import com.zenravio.app.data.Event

internal class EventItemTypeAt(
    private val contentType: (Event) -> Any?,
    private val items: List<Event>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
