/*
 * Returns the content type the given function assigns to the channel at an index.
 */
package com.zenravio.app

import com.zenravio.app.data.Channel

internal class ChannelItemTypeAt(
    private val contentType: (Channel) -> Any?,
    private val items: List<Channel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
