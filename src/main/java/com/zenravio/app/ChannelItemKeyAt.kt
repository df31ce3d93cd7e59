/*
 * Looks up a channel by index and returns the key the given function derives.
 */
package com.zenravio.app

import com.zenravio.app.data.Channel

internal class ChannelItemKeyAt(
    private val key: (Channel) -> Any,
    private val items: List<Channel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
