package com.zenravio.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.WatchLater
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.zenravio.app.ComposableSingletons.CatalogUiKt
import com.zenravio.app.data.CatalogItem
import com.zenravio.app.data.EpisodeInfo
import com.zenravio.app.data.GenreInfo

private val catalogTypes = listOf("filme" to "Filmes", "serie" to "Series", "dorama" to "Doramas", "anime" to "Animes")

/** Poster card of one catalog item with its title and rating. */
@Composable
fun CatalogCard(item: CatalogItem, onClick: () -> Unit) {
    Card(Modifier.width(130.dp).clickable(onClick = onClick), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF141720))) {
        Box(Modifier.fillMaxWidth().height(190.dp), contentAlignment = Alignment.Center) {
            if (item.posterUrl.isBlank()) CatalogUiKt.dashText()
            else AsyncImage(model = item.posterUrl, contentDescription = item.displayTitle, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Column(Modifier.padding(8.dp)) {
            Text(item.displayTitle, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            Text("Nota %.1f".format(item.rating), color = Color(0xFF8B5CF6), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Currently selected genre id, or null for all genres. */
fun catalogSectionSelectedGenre(selected: MutableState<Int?>): Int? = selected.value

/** Currently selected year, or null for any year. */
fun catalogSectionSelectedYear(selected: MutableState<String?>): String? = selected.value

/** Currently selected origin country, or null for any country. */
fun catalogSectionSelectedCountry(selected: MutableState<String?>): String? = selected.value

class CatalogGenreClick(private val genre: GenreInfo, private val selected: MutableState<Int?>) : () -> Unit {
    override fun invoke() { selected.value = if (selected.value == genre.id) null else genre.id }
}

class CatalogYearClick(private val year: String, private val selected: MutableState<String?>) : () -> Unit {
    override fun invoke() { selected.value = if (selected.value == year) null else year }
}

class CatalogCountryClick(private val country: String, private val selected: MutableState<String?>) : () -> Unit {
    override fun invoke() { selected.value = if (selected.value == country) null else country }
}

/** Chip label of a genre. */
fun CatalogGenreLabel(genre: GenreInfo): String = genre.name

/** Chip label of a year. */
fun CatalogYearLabel(year: String): String = year

/** Chip label of an origin country. */
fun CatalogCountryLabel(country: String): String = country

/** Marks a continue-watching entry as the one to resume. */
internal fun continueWatchingSectionSelect(selected: MutableState<WatchProgress?>, progress: WatchProgress) {
    selected.value = progress
}

/** Fills the PLAYER [player] template (admin override or default) for a title, season and episode. */
internal fun catalogPlayerUrl(player: Int, id: Int, type: String, season: Int = 1, episode: Int = 1): String {
    val movie = type == "filme"
    return CatalogPlayerOverrides.templates["player$player"].orEmpty().ifBlank { providerDefaults["player$player"].orEmpty() }
        .replace("{id}", "$id").replace("{season}", "$season").replace("{episode}", "$episode")
        .replace("{episodePath}", if (movie) "" else "/$season/$episode")
        .replace("{mediaPath}", if (movie) "filme/$id" else "serie/$id/$season/$episode")
}

/** "Continuar assistindo" row; tapping a card resumes its saved season and episode on PLAYER 1. */
@Composable
fun ContinueWatchingSection(progressVm: WatchProgressViewModel, catalogVm: CatalogViewModel, onPlay: (String, String) -> Unit) {
    val progressItems by progressVm.items.collectAsStateWithLifecycle()
    val selected = remember { mutableStateOf<WatchProgress?>(null) }
    LaunchedEffect(selected.value) {
        val p = selected.value ?: return@LaunchedEffect
        runCatching { catalogVm.details(p.tmdbId, p.type) }.onSuccess { item ->
            val url = catalogPlayerUrl(1, p.tmdbId, p.type, p.season.coerceAtLeast(1), p.episode.coerceAtLeast(1))
            progressVm.save(item, p.type, p.season, p.episode, p.episodeName)
            onPlay(item.displayTitle, url)
        }
        selected.value = null
    }
    if (progressItems.isEmpty()) return
    val cell = ContinueWatchingItemContent(progressItems, selected, progressVm)
    Column {
        Row(Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 10.dp)) {
            Icon(Icons.Default.History, null, tint = Color(0xFF8B5CF6))
            Text("  Continuar assistindo", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(
                progressItems.size,
                ContinueWatchingKeyLambda({ (it as WatchProgress).let { p -> "${p.type}_${p.tmdbId}" } }, progressItems),
                ContinueWatchingContentTypeLambda(ContinueWatchingDefaultContentType, progressItems),
            ) { i -> with(cell) { invoke(i) } }
        }
    }
}

@Composable
fun CatalogScreen(
    vm: CatalogViewModel,
    library: LibraryViewModel,
    progressVm: WatchProgressViewModel,
    onPlay: (String, String) -> Unit,
    selected: MutableState<Pair<CatalogItem, String>?> = remember { mutableStateOf(null) }
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val type = state.selectedType
    var query by remember { mutableStateOf("") }
    val genre = remember(type) { mutableStateOf<Int?>(null) }
    val year = remember(type) { mutableStateOf<String?>(null) }
    val country = remember(type) { mutableStateOf<String?>(null) }
    var minRating by remember(type) { mutableDoubleStateOf(0.0) }

    val current = selected.value
    if (current != null) {
        CatalogDetail(current.first, current.second, vm, library, progressVm, onPlay) { selected.value = null }
        return
    }

    val shelf = state.shelves[type]
    val all = shelf?.items.orEmpty()
    val genres = state.genres[type].orEmpty()
    val years = all.map { it.year }.filter { it.isNotBlank() }.distinct().sortedDescending()
    val countries = all.flatMap { it.originCountry }.distinct()
    val g = genre.value
    val y = year.value
    val c = country.value
    val shown = all.filter { (g == null || g in it.allGenreIds) && (y == null || it.year == y) && (c == null || c in it.originCountry) && it.rating >= minRating }
    val chipRow = Modifier.fillMaxWidth()
    val rowPadding = PaddingValues(horizontal = 16.dp)
    val chipSpacing = Arrangement.spacedBy(8.dp)

    LazyColumn(Modifier.fillMaxSize(), listState, PaddingValues(top = 20.dp, bottom = 32.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { Text("Catalogo", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 16.dp)) }
        item {
            LazyRow(chipRow, contentPadding = rowPadding, horizontalArrangement = chipSpacing) {
                items(catalogTypes) { (t, label) -> FilterChip(selected = t == type, onClick = { vm.select(t) }, label = { Text(label) }) }
            }
        }
        item {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it; vm.search(type, it) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                placeholder = { Text("Buscar no catalogo") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
            )
        }
        if (query.isNotBlank()) {
            if (state.searchLoading) item { Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Color(0xFF8B5CF6)) } }
            state.searchError?.let { error -> item { Text(error, color = Color(0xFFFF8A80), modifier = Modifier.padding(horizontal = 16.dp)) } }
            state.searchResults[type]?.let { results -> item { CatalogRow(results, type, selected) } }
        }
        if (genres.isNotEmpty()) item {
            val cell = CatalogGenreChipItem(genres, genre)
            LazyRow(chipRow, contentPadding = rowPadding, horizontalArrangement = chipSpacing) {
                item { FilterChip(selected = genre.value == null, onClick = { genre.value = null }, label = CatalogUiKt.allGenresText) }
                items(genres.size, CatalogGenreKey({ (it as GenreInfo).id }, genres), CatalogGenreContentType(CatalogGenreNoContentType, genres)) { cell(this, it) }
            }
        }
        if (years.isNotEmpty()) item {
            val cell = CatalogYearChipItem(years, year)
            LazyRow(chipRow, contentPadding = rowPadding, horizontalArrangement = chipSpacing) {
                items(years.size, CatalogYearKey({ it!! }, years), CatalogYearContentType(CatalogYearNoContentType, years)) { cell(this, it) }
            }
        }
        if (countries.isNotEmpty()) item {
            val cell = CatalogCountryChipItem(countries, country)
            LazyRow(chipRow, contentPadding = rowPadding, horizontalArrangement = chipSpacing) {
                items(countries.size) { cell(this, it) }
            }
        }
        item {
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = chipSpacing) {
                FilterChip(selected = minRating == 0.0, onClick = { minRating = 0.0 }, label = CatalogUiKt.anyRatingText)
                FilterChip(selected = minRating == 7.0, onClick = { minRating = 7.0 }, label = CatalogUiKt.rating7PlusText)
                FilterChip(selected = minRating == 8.0, onClick = { minRating = 8.0 }, label = CatalogUiKt.rating8PlusText)
            }
        }
        when {
            shelf == null || shelf.loading -> item(content = CatalogUiKt.loadingBoxContent)
            shelf.error != null -> item {
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(shelf.error, color = Color(0xFFFF8A80))
                    Button(onClick = { vm.load(type, force = true) }) { Text("Tentar novamente") }
                }
            }
            shown.isEmpty() -> item { Text("Nenhum titulo com esses filtros.", color = Color.Gray, modifier = Modifier.padding(horizontal = 16.dp)) }
            else -> item { CatalogRow(shown, type, selected) }
        }
        catalogTypes.filter { it.first != type }.forEach { (t, label) ->
            val shelfItems = state.shelves[t]?.items.orEmpty()
            if (shelfItems.isNotEmpty()) item(key = "shelf_$t") {
                val cell = remember(shelfItems, t) { CatalogShelfCardItem(shelfItems) { selected.value = it to t } }
                Column {
                    Text(label, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 10.dp))
                    LazyRow(contentPadding = rowPadding, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        items(shelfItems.size, CatalogShelfKey({ (it as CatalogItem).id }, shelfItems), CatalogShelfContentType(CatalogShelfNoContentType, shelfItems)) { cell(this, it) }
                    }
                }
            }
        }
    }
}

@Composable
private fun CatalogRow(list: List<CatalogItem>, type: String, selected: MutableState<Pair<CatalogItem, String>?>) {
    val key = CatalogItemKeyAt({ it.id }, list)
    val cell = CatalogItemContent(list, type, selected)
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        items(list.size, key, CatalogItemTypeAt(CatalogItemDefaultContentType, list)) { cell(this, it) }
    }
}

@Composable
private fun CatalogDetail(
    base: CatalogItem,
    type: String,
    vm: CatalogViewModel,
    library: LibraryViewModel,
    progressVm: WatchProgressViewModel,
    onPlay: (String, String) -> Unit,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)
    var detail by remember(base.id, type) { mutableStateOf(base) }
    LaunchedEffect(base.id, type) { runCatching { vm.details(base.id, type) }.onSuccess { detail = it } }
    val favorites by library.favorites.collectAsStateWithLifecycle()
    val progressItems by progressVm.items.collectAsStateWithLifecycle()
    val progress = progressItems.firstOrNull { it.tmdbId == base.id && it.type == type }
    val series = type != "filme"
    var season by remember(base.id) { mutableIntStateOf(1) }
    var episodes by remember(base.id, season) { mutableStateOf<List<EpisodeInfo>?>(null) }
    if (series) LaunchedEffect(base.id, season) { episodes = runCatching { vm.episodes(base.id, season) }.getOrDefault(emptyList()) }

    val favId = "${type}_${base.id}"
    val laterId = "later_${type}_${base.id}"
    fun entry(id: String, url: String = catalogPlayerUrl(1, base.id, type), listName: String = "Minha Lista") =
        LibraryItem(id = id, contentId = base.id.toString(), type = type, title = detail.displayTitle, imageUrl = detail.posterUrl, url = url, listName = listName)
    fun play(player: Int, s: Int = 1, e: Int = 1, name: String = "") {
        val url = catalogPlayerUrl(player, base.id, type, s, e)
        if (series) progressVm.save(detail, type, s, e, name) else progressVm.save(detail, type)
        library.addHistory(entry(favId, url))
        onPlay(detail.displayTitle, url)
    }
    val playerContents = listOf(CatalogUiKt.player1ButtonContent, CatalogUiKt.player2ButtonContent, CatalogUiKt.player3ButtonContent, CatalogUiKt.player4ButtonContent)

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 32.dp)) {
        item {
            Box {
                AsyncImage(model = detail.backdropUrl.ifBlank { detail.posterUrl }, contentDescription = detail.displayTitle, modifier = Modifier.fillMaxWidth().height(220.dp).background(Color(0xFF141720)), contentScale = ContentScale.Crop)
                TextButton(onClick = onBack, modifier = Modifier.padding(8.dp).background(Color.Black.copy(alpha = 0.62f), RoundedCornerShape(20.dp))) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White)
                    Text(" Voltar", color = Color.White)
                }
            }
        }
        item {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(detail.displayTitle, Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                    IconButton(onClick = { library.toggleFavorite(entry(favId)) }) {
                        Icon(if (favorites.any { it.id == favId }) Icons.Default.Favorite else Icons.Default.FavoriteBorder, "Favoritar", tint = Color(0xFF8B5CF6))
                    }
                    IconButton(onClick = { library.toggleFavorite(entry(laterId, listName = "Assistir depois")) }) {
                        Icon(Icons.Default.WatchLater, "Assistir depois", tint = if (favorites.any { it.id == laterId }) Color(0xFF8B5CF6) else Color.Gray)
                    }
                    if (progress != null) IconButton(onClick = ContinueWatchingRemove(progressVm, progress), content = CatalogUiKt.removeProgressIconContent)
                }
                Text(listOf(detail.year, "Nota %.1f".format(detail.rating)).filter { it.isNotBlank() }.joinToString("  -  "), color = Color.Gray)
                if (detail.genres.isNotEmpty()) Text(detail.genres.joinToString { it.name }, color = Color(0xFF8B5CF6), style = MaterialTheme.typography.bodySmall)
                if (detail.overview.isNotBlank()) Text(detail.overview, style = MaterialTheme.typography.bodyMedium)
                Button(onClick = { play(1) }, modifier = Modifier.fillMaxWidth(), content = CatalogUiKt.assistirButtonContent)
                (1..4).chunked(2).forEach { pair ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        pair.forEach { n -> OutlinedButton(onClick = { play(n) }, modifier = Modifier.weight(1f), content = playerContents[n - 1]) }
                    }
                }
            }
        }
        if (series) {
            item(content = CatalogUiKt.seasonTitleContent)
            item {
                LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items((1..detail.seasons).toList()) { s -> FilterChip(selected = s == season, onClick = { season = s }, label = { Text("Temporada $s") }) }
                }
            }
            val list = episodes
            when {
                list == null -> item(content = CatalogUiKt.loadingBoxContent)
                list.isEmpty() -> item(content = CatalogUiKt.emptyEpisodesContent)
                else -> items(list) { ep ->
                    Row(Modifier.fillMaxWidth().clickable { play(1, season, ep.number, ep.name) }.padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        AsyncImage(model = ep.imageUrl, contentDescription = ep.name, modifier = Modifier.width(120.dp).height(68.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFF141720)), contentScale = ContentScale.Crop)
                        Text("${ep.number}. ${ep.name}", Modifier.padding(start = 12.dp).weight(1f), fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}
