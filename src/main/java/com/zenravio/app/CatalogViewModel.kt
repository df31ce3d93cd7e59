/*
 * Loads TMDB catalog shelves, genres and search results for the content types "filme", "serie",
 * "dorama" and "anime", and publishes everything through one StateFlow of CatalogState. Shelf
 * loading checks three layers in order: the in-memory map, a JSON file per type in the cache
 * directory that is at most one day old, and then the network. Every state change copies the
 * current CatalogState, so entries for other types are kept. Searches run one job per type; each
 * result is cached on disk per query, and network results are also merged into that type's shelf.
 */
package com.zenravio.app

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenravio.app.data.CatalogItem
import com.zenravio.app.data.EpisodeInfo
import com.zenravio.app.data.TmdbApi

import java.io.File

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CatalogViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The base URL can be overridden with the JVM system property tmdb.baseUrl; otherwise the
     * built-in TMDB endpoint is used.
     */
    private val tmdb: TmdbApi = Retrofit.Builder().baseUrl(System.getProperty("tmdb.baseUrl", "https://api.themoviedb.org/3/")).addConverterFactory(GsonConverterFactory.create()).build().create(TmdbApi::class.java)
    private val gson = Gson()
    /**
     * Shelf items per type, kept for the life of the ViewModel. Load reads this map before disk,
     * and search adds its network results to it.
     */
    private val memory = mutableMapOf<String, List<CatalogItem>>()
    private val idMemory = mutableMapOf<String, Set<Int>>()
    /**
     * The directory is created at construction, so later cache writes do not fail because it is
     * missing.
     */
    private val cacheDir = File(app.filesDir, "catalog_cache_v2").apply { mkdirs() }
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val maxAge = 24L * 60 * 60 * 1000

    /**
     * Holds one job per type, so a new query cancels only the pending search for that same type.
     */
    private val searchJobs = mutableMapOf<String, Job>()

    private val _state = MutableStateFlow(CatalogState())
    val state: StateFlow<CatalogState> = _state

    init { loadHome(); loadGenres("filme") }
    fun loadHome() = listOf("filme", "serie", "dorama", "anime").forEach { load(it) }

    fun select(type: String) {
        _state.value = _state.value.copy(selectedType = type)
        load(type)
        loadGenres(type)
    }

    fun loadGenres(type: String) {
        // Genres are fetched once per type. A failed fetch leaves the entry null, so a later
        // select retries it.
        if (_state.value.genres[type] != null) return
        viewModelScope.launch {
            runCatching {
                // Only "filme" uses movie genres; every other type gets TV genres.
                if (type == "filme") tmdb.movieGenres(TMDB_API_KEY).genres
                else tmdb.tvGenres(TMDB_API_KEY).genres
            }.onSuccess { genres ->
                _state.value = _state.value.copy(genres = _state.value.genres + (type to genres))
            }
        }
    }

    fun load(type: String, force: Boolean = false) {
        val current = _state.value.shelves[type]

        // Skips the call when the shelf already has items or is loading. A shelf that ended in an
        // error has no items and is not loading, so it is loaded again.
        if (!force && (current?.items?.isNotEmpty() == true || current?.loading == true)) return

        // A memory hit updates the state at once, without starting a coroutine.
        memory[type]?.let {
            update(type, CatalogShelfState(false, it))
            return
        }

        // The shelf is marked as loading before the coroutine starts, so repeated calls return
        // early at the check above.
        update(type, CatalogShelfState(true))
        viewModelScope.launch {
            if (TMDB_API_KEY.isBlank()) {
                update(type, CatalogShelfState(false, error = "Configure tmdb.apiKey no local.properties"))
                return@launch
            }

            // With force the disk cache is skipped and the shelf comes straight from the network.
            val cached = if (force) null else readCache(type)
            if (cached != null) {
                memory[type] = cached.items
                idMemory[type] = cached.ids.mapNotNull { it.toIntOrNull() }.toSet()
                update(type, CatalogShelfState(false, cached.items))
                return@launch
            }

            runCatching {
                // Duplicates are dropped by id before the cut to 24 items. For example, 20 results
                // that share 2 ids become 18 items.
                val items = tmdbShelf(type).distinctBy { it.id }.take(24)
                CatalogDiskCache(System.currentTimeMillis(), items.map { it.id.toString() }, items)
            }.onSuccess {
                writeCache(type, it)
                memory[type] = it.items
                idMemory[type] = it.ids.mapNotNull { id -> id.toIntOrNull() }.toSet()
                update(type, CatalogShelfState(false, it.items))
            }.onFailure {
                update(type, CatalogShelfState(false, error = it.localizedMessage ?: "Falha ao carregar catalogo"))
            }
        }
    }

    /**
     * Any type not listed here, "serie" included, falls back to popular TV.
     */
    private suspend fun tmdbShelf(type: String) = when (type) {
        "filme" -> tmdb.popularMovies(TMDB_API_KEY).results
        "anime" -> tmdb.discoverTv(TMDB_API_KEY, originCountry = "JP", genre = "16").results
        "dorama" -> tmdb.discoverTv(TMDB_API_KEY, originCountry = "KR").results
        else -> tmdb.popularTv(TMDB_API_KEY).results
    }

    private fun update(type: String, state: CatalogShelfState) {
        _state.value = _state.value.copy(shelves = _state.value.shelves + (type to state))
    }

    /**
     * Returns null when the file is missing, cannot be parsed, or is older than maxAge.
     */
    private fun readCache(type: String): CatalogDiskCache? = runCatching {
        val file = File(cacheDir, "$type.json")
        if (!file.exists()) return null
        gson.fromJson<CatalogDiskCache>(file.readText(), object : TypeToken<CatalogDiskCache>() {}.type)
            .takeIf { System.currentTimeMillis() - it.savedAt <= maxAge }
    }.getOrNull()

    private fun writeCache(type: String, cache: CatalogDiskCache) =
        runCatching { File(cacheDir, "$type.json").writeText(gson.toJson(cache)) }

    fun search(type: String, rawQuery: String) {
        // Cancelling comes before the blank check, so clearing the query also stops a pending
        // search. Earlier searchResults stay in place.
        searchJobs[type]?.cancel()
        val query = rawQuery.trim()
        if (query.isBlank()) {
            _state.value = _state.value.copy(searchLoading = false, searchError = null)
            return
        }
        
        searchJobs[type] = viewModelScope.launch {
            _state.value = _state.value.copy(searchLoading = true, searchError = null)
            
            // A disk hit only fills searchResults; only network results are merged into the shelf.
            val cached = readSearchCache(type, query)
            if (cached != null) {
                _state.value = _state.value.copy(
                    searchLoading = false,
                    searchResults = _state.value.searchResults + (type to cached.items)
                )
                return@launch
            }

            runCatching {
                val results = if (type == "filme") {
                    tmdb.searchMovies(query, TMDB_API_KEY)
                } else {
                    tmdb.searchTv(query, TMDB_API_KEY)
                }
                // Duplicates are removed by id, and at most 30 results are kept.
                SearchDiskCache(System.currentTimeMillis(), results.results.distinctBy { it.id }.take(30))
            }.onSuccess { cache ->
                writeSearchCache(type, query, cache)
                val newItems = cache.items
                val existing = memory[type].orEmpty()
                // Existing shelf items come first, so on a duplicate id the item already on the
                // shelf wins, and the shelf can grow past 24 items.
                val merged = (existing + newItems).distinctBy { it.id }
                memory[type] = merged
                update(type, CatalogShelfState(false, merged))
                
                _state.value = _state.value.copy(
                    searchLoading = false,
                    searchResults = _state.value.searchResults + (type to cache.items)
                )
            }.onFailure {
                // runCatching also catches cancellation. Rethrowing it keeps a search cancelled by
                // a newer one from setting searchError.
                if (it is CancellationException) throw it
                _state.value = _state.value.copy(searchLoading = false, searchError = it.localizedMessage ?: "Falha na busca")
            }
        }
    }

    /**
     * The query is lowercased before hashing, so "Dune" and "dune" share one cache file.
     */
    private fun searchFile(type: String, query: String) = File(cacheDir, "search_${type}_${query.lowercase().hashCode().toUInt()}.json")

    private fun readSearchCache(type: String, query: String): SearchDiskCache? = runCatching {
        val file = searchFile(type, query)
        if (!file.exists()) return null
        gson.fromJson<SearchDiskCache>(file.readText(), object : TypeToken<SearchDiskCache>() {}.type)
            .takeIf { System.currentTimeMillis() - it.savedAt <= maxAge }
    }.getOrNull()

    private fun writeSearchCache(type: String, query: String, cache: SearchDiskCache) =
        runCatching { searchFile(type, query).writeText(gson.toJson(cache)) }

    /**
     * Always calls the network with no caching, and any failure propagates to the caller.
     */
    suspend fun episodes(id: Int, season: Int): List<EpisodeInfo> = tmdb.season(id, season, TMDB_API_KEY).episodes
    /**
     * The id is sent as a string; "filme" goes to the movie endpoint and every other type to TV.
     */
    suspend fun details(id: Int, type: String): CatalogItem = if (type == "filme") tmdb.movie(id.toString(), TMDB_API_KEY) else tmdb.tv(id.toString(), TMDB_API_KEY)

    companion object {
        // TMDB API key
        private const val TMDB_API_KEY = "YOUR_TMDB_API_KEY"
    }
}
