/*
 * Renders the body of a channel card: a full-width image 100 dp tall, followed by the channel name
 * in bold. The class is itself a composable function that takes a ColumnScope, so an instance can
 * be passed wherever column content is expected. The scope argument is not read.
 */
package com.zenravio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.zenravio.app.data.Channel

internal class ChannelCardContent(
    private val channel: Channel
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // Shows the preview image, or the logo if the preview URL is empty or only whitespace. Fit
        // keeps the whole image inside the 100 dp band.
        AsyncImage(
            model = channel.previewUrl.ifBlank { channel.logoUrl },
            contentDescription = channel.name,
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp),
            contentScale = ContentScale.Fit
        )
        Text(
            channel.name,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(10.dp)
        )
    }
}
