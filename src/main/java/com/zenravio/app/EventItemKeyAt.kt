/*
 * Returns the key the given function derives for the event at an index.
 */
package com.zenravio.app

import com.zenravio.app.data.Event

internal class EventItemKeyAt(
    private val key: (Event) -> Any,
    private val items: List<Event>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
