/*
 * Binds one event to a callback, so invoking it reports exactly that event.
 */
package com.zenravio.app

import com.zenravio.app.data.Event

internal class EventClickAction(
    private val onEvent: (Event) -> Unit,
    private val e: Event
) : () -> Unit {

    override fun invoke() {
        onEvent(e)
    }
}
