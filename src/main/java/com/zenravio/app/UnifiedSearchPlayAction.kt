/*
 * Binds a channel to a play callback. It passes the channel's name and its primary embed URL, or
 * the plain embed URL when the primary one is blank.
 */
package com.zenravio.app

import com.zenravio.app.data.Channel

internal class UnifiedSearchPlayAction(
    private val onPlay: (String, String) -> Unit,
    private val c: Channel
) : () -> Unit {

    override fun invoke() {
        onPlay(
            c.name,
            c.primaryEmbedUrl.ifBlank { c.embedUrl }
        )
    }
}
