/*
 * Builds the library screen from three view models. Each state flow is collected with the
 * lifecycle, so the screen recomposes when favorites, history or watch progress change. Favorites
 * are split into groups by list name and type. Each group, plus history, is drawn by LibraryGroup
 * as a titled horizontal row of cards. Taps on a card play its title and url, and the card's
 * button sends the item back to the view model for removal.
 */
package com.zenravio.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage

@Composable
fun LibraryScreen(vm: LibraryViewModel, progressVm: WatchProgressViewModel, catalogVm: CatalogViewModel, onPlay: (String, String) -> Unit) {
    val favorites by vm.favorites.collectAsStateWithLifecycle()
    val history by vm.history.collectAsStateWithLifecycle()
    // Collected here only for the empty-state check below; the continue-watching row reads the
    // progress view model itself.
    val progressItems by progressVm.items.collectAsStateWithLifecycle()

    Column {
        Text("Minha Lista", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black, modifier = Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 4.dp))
        Text("Favoritos, historico e conteudos para continuar", modifier = Modifier.padding(horizontal = 16.dp), color = Color.Gray)

        ContinueWatchingSection(progressVm, catalogVm, onPlay)

        // Items on this list are kept out of the movie and series groups below, so each appears
        // once in those rows.
        val watchLater = favorites.filter { it.listName == "Assistir depois" }
        LibraryGroup("Assistir depois", watchLater, Icons.Default.Favorite, onPlay) { vm.toggleFavorite(it) }

        // An item whose type is not "filme", "serie", "anime", "dorama" or "canal" shows in no
        // favorites group unless it is on the "Assistir depois" list.
        val movies = favorites.filter { it.type == "filme" && it.listName != "Assistir depois" }
        LibraryGroup("Filmes favoritos", movies, Icons.Default.Favorite, onPlay) { vm.toggleFavorite(it) }

        val series = favorites.filter { it.type in listOf("serie", "anime", "dorama") && it.listName != "Assistir depois" }
        LibraryGroup("Series, animes e doramas", series, Icons.Default.Favorite, onPlay) { vm.toggleFavorite(it) }

        // This filter does not exclude the "Assistir depois" list, so a "canal" item on that list
        // shows in both rows.
        val channels = favorites.filter { it.type == "canal" }
        LibraryGroup("Canais favoritos", channels, Icons.Default.Favorite, onPlay) { vm.toggleFavorite(it) }

        // History rows remove by id, while the favorites rows above pass the whole item to
        // toggleFavorite.
        LibraryGroup("Assistidos recentemente", history, Icons.Default.History, onPlay) { vm.removeHistory(it.id) }

        // Shown only when all three sources are empty; a single progress entry is enough to hide
        // it.
        if (favorites.isEmpty() && history.isEmpty() && progressItems.isEmpty()) {
            Text("Sua lista ainda esta vazia. Toque no coracao de um conteudo ou canal para guardar aqui.", modifier = Modifier.padding(32.dp), color = Color.Gray)
        }
    }
}

@Composable
fun PersonalizedSection(vm: LibraryViewModel, onPlay: (String, String) -> Unit) {
    val favorites by vm.favorites.collectAsStateWithLifecycle()
    val history by vm.history.collectAsStateWithLifecycle()
    // distinctBy keeps the first item for each id, so a favorite wins over a history entry with
    // the same id. For example, 8 favorites and 5 history items sharing 2 ids give 11 distinct
    // items, and take(10) keeps the first 10.
    val items = (favorites + history).distinctBy { it.id }.take(10)
    // Recommendations are read-only, so the remove action does nothing.
    if (items.isNotEmpty()) LibraryGroup("Recomendados para voce", items, Icons.Default.Favorite, onPlay) {}
}

@Composable
private fun LibraryGroup(title: String, groupItems: List<LibraryItem>, icon: ImageVector, onPlay: (String, String) -> Unit, onRemove: (LibraryItem) -> Unit) {
    // Returning early means an empty group draws no header and takes no space.
    if (groupItems.isEmpty()) return
    Column {
        Row(modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 10.dp), verticalAlignment = Alignment.Top) {
            Icon(icon, null, tint = Color(0xFF8B5CF6))
            Text("  $title", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Ids serve as keys, so they must be unique within one group; the lazy row rejects
            // duplicate keys.
            items(groupItems, key = { it.id }) { item ->
                Card(modifier = Modifier.width(165.dp).clickable { if (item.url.isNotBlank()) onPlay(item.title, item.url) }, shape = RoundedCornerShape(16.dp)) {
                    AsyncImage(model = item.imageUrl, contentDescription = item.title, modifier = Modifier.fillMaxWidth().height(115.dp), contentScale = ContentScale.Crop)
                    Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.Top) {
                        Text(item.title, modifier = Modifier.weight(1f), maxLines = 2, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Bold)
                        IconButton(onClick = { onRemove(item) }, modifier = Modifier.size(30.dp)) { ComposableSingletonsLibraryUi.removeIcon() }
                    }
                }
            }
        }
    }
}
