/*
 * Renders the event at a lazy-list index as a 210 dp wide clickable card whose body is drawn by
 * EventCardContent and whose click runs an EventClickAction for that event.
 */
package com.zenravio.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zenravio.app.data.Event

internal class EventItemContent(
    private val items: List<Event>,
    private val onEvent: (Event) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val e = items[index]
        // Keyed on callback and event, so the click handler is recreated only when one of them
        // changes.
        val onClick = remember(onEvent, e) {
            EventClickAction(onEvent, e)
        }
        Card(
            modifier = Modifier.width(210.dp).clickable(onClick = onClick),
            content = { EventCardContent(e)(this) }
        )
    }
}
