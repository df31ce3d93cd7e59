/*
 * Renders one row of a lazy channel list. It takes the channel at the given index, reads that
 * channel's saved player URL from the admin state (empty string when it has none), and gives the
 * row a save callback.
 */
package com.zenravio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.zenravio.app.data.Channel

internal class AdminScreenItemContent(
    val items: List<Channel>,
    val vm: AdminViewModel,
    val stateDelegate: State<AdminState>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        val s = stateDelegate.value.channelOverrides[channel.id] ?: ""
        // Keyed on vm and channel, so the same callback is reused across recompositions until
        // either of them changes.
        val onSave: (String) -> Unit = remember(vm, channel) {
            { it: String -> vm.saveChannelPlayer(channel, it) }
        }
        AdminChannelRow(channel, s, onSave)
    }
}
