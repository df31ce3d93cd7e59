package com.zenravio.app

import com.zenravio.app.data.Channel

/**
 * Binds one channel to the play callback, with its override URL or, when that is blank, its
 * embedUrl.
 */
internal class ChannelPlayAction(
    private val onPlay: (Channel, String) -> Unit,
    private val c: Channel
) : () -> Unit {
    override fun invoke() {
        onPlay(c, c.primaryEmbedUrl.ifBlank { c.embedUrl })
    }
}
