/*
 * Renders the channel at a lazy-list index as a 180 dp wide clickable card whose body comes from
 * ChannelCardContent and whose click runs a ChannelPlayAction built from the play callback and
 * that channel.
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
import com.zenravio.app.data.Channel

internal class ChannelItemContent(
    private val items: List<Channel>,
    private val onPlay: (Channel, String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val c = items[index]
        // Cached per callback and channel, so recomposition reuses the same click handler until
        // either changes.
        val onClick = remember(onPlay, c) {
            ChannelPlayAction(onPlay, c)
        }
        Card(
            modifier = Modifier.width(180.dp).clickable(onClick = onClick),
            content = { ChannelCardContent(c)(this) }
        )
    }
}
