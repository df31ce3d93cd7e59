/*
 * Draws one continue-watching card for a given list index. The card has cropped artwork with a
 * delete button over its top-right corner, then the title, an episode or movie line, and a
 * progress bar. Tapping the card writes its WatchProgress record into the shared selected state,
 * which its owner reads. The delete button instead passes the record to the view model's remove.
 * Because invoke is an extension on LazyItemScope, it is called from inside a lazy list item block
 * with an index into items.
 */
package com.zenravio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

internal class ContinueWatchingItemContent(
    private val items: List<WatchProgress>,
    private val selected: MutableState<WatchProgress?>,
    private val progressVm: WatchProgressViewModel
) {

    @Composable
    operator fun LazyItemScope.invoke(
        index: Int
    ) {
        // The index must be within the bounds of items, or this lookup throws.
        val progress = items[index]
        Card(
            modifier = Modifier
                .width(230.dp)
                .clickable { selected.value = progress },
            shape = RoundedCornerShape(16.dp)
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                // Uses the backdrop image, or the poster if the backdrop URL is blank. Crop fills
                // the 124 dp band and may trim the image edges.
                AsyncImage(
                    model = progress.backdropUrl.ifBlank { progress.posterUrl },
                    contentDescription = progress.title,
                    modifier = Modifier.fillMaxWidth().height(124.dp),
                    contentScale = ContentScale.Crop
                )
                // Aligning to TopEnd overrides the Box's TopStart default, so the button sits in
                // the top-right corner. It has a rounded backing of black at 62% opacity.
                IconButton(
                    onClick = { progressVm.remove(progress) },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .background(Color.Black.copy(alpha = 0.62f), RoundedCornerShape(20.dp))
                ) {
                    Icon(
                        Icons.Default.DeleteForever,
                        null,
                        tint = Color(0xFFFF8A80),
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
            Column(Modifier.padding(12.dp)) {
                Text(
                    progress.title,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    if (progress.episode > 0) "T${progress.season}:E${progress.episode} ${progress.episodeName}" else "Continuar filme",
                    color = Color(0xFF8B5CF6),
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall
                )
                LinearProgressIndicator(
                    progress = { 0.5f },
                    modifier = Modifier.fillMaxWidth().padding(top = 9.dp),
                    color = Color(0xFF8B5CF6),
                    trackColor = Color(0xFF2A2D36)
                )
            }
        }
    }
}
