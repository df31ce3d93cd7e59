/*
 * Draws an event card's body inside a column: the poster, loaded asynchronously by Coil, then the
 * title.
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
import com.zenravio.app.data.Event

internal class EventCardContent(private val e: Event) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The poster fills the width at a fixed 105 dp height and is cropped to fit, and the title
        // doubles as its accessibility description.
        AsyncImage(
            model = e.poster, contentDescription = e.title,
            modifier = Modifier.fillMaxWidth().height(105.dp),
            contentScale = ContentScale.Crop
        )
        // Placed after the image, so the column stacks it below the poster.
        Text(
            e.title, modifier = Modifier.padding(10.dp),
            fontWeight = FontWeight.Bold, maxLines = 2
        )
    }
}
