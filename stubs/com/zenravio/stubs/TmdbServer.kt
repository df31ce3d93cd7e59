// Stand-in for the TMDB API (stubs/): serves stubs/data/tmdb.json on loopback under /3/.
package com.zenravio.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.File

/**
 * Loads movies, TV shows and genres from the data file at start, then answers GET or HEAD requests
 * under /3/ that carry an api_key by matching path segments: trending, popular, discover, genre
 * lists, search, details and TV seasons. Movie and TV lists come sorted by descending popularity
 * in pages of 20.
 */
class TmdbServer(private val dataFile: File = File("stubs/data/tmdb.json")) {
    private val server = LoopbackServer("tmdb", ::handle)
    private var movies: List<JsonObject> = emptyList()
    private var tv: List<JsonObject> = emptyList()
    private var genres: Map<String, List<JsonObject>> = emptyMap()

    fun start(port: Int = 0): Int {
        val data = loadJson(dataFile)
        movies = data.getAsJsonArray("movies").map { it.asJsonObject }
        tv = data.getAsJsonArray("tv").map { it.asJsonObject }
        genres = data.getAsJsonObject("genres").entrySet().associate { (k, v) -> k to v.asJsonArray.map { it.asJsonObject } }
        return server.start(port)
    }

    fun stop() = server.stop()

    private fun handle(ex: HttpExchange) {
        val seg = ex.segments("/3/") ?: return notFound(ex)
        if (!ex.isRead()) return ex.json(405, obj("status_code" to 3, "status_message" to "Method not allowed."))
        val q = ex.query()
        // Only the api_key query parameter is accepted here; the real TMDB API also takes a Bearer
        // token in the Authorization header.
        if (q["api_key"].isNullOrBlank()) return ex.json(401, obj("status_message" to "Invalid API key"))
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        when {
            seg.size == 3 && seg[0] == "trending" && seg[2] in setOf("day", "week") -> {
                // Unlike the real API, "all" merges only movies and TV shows, with no people, and
                // day and week give the same list.
                val kinds = when (seg[1]) { "all" -> listOf("movie", "tv"); "movie", "tv" -> listOf(seg[1]); else -> return notFound(ex) }
                val items = kinds.flatMap { k -> of(k).map { listItem(it).apply { addProperty("media_type", k) } } }
                    .sortedByDescending { it.get("popularity")?.asDouble ?: 0.0 }
                ex.json(200, paged(items, page))
            }
            seg.size == 2 && seg[0] in KINDS && seg[1] == "popular" -> ex.json(200, paged(of(seg[0]).map(::listItem), page))
            seg.size == 2 && seg[0] == "discover" && seg[1] in KINDS -> {
                val country = q["with_origin_country"].orEmpty().trim()
                val genreFilter = q["with_genres"].orEmpty().trim()
                val items = of(seg[1]).filter { item ->
                    (country.isEmpty() || country.split('|').any { c -> strings(item, "origin_country").any { it.equals(c.trim(), true) } }) &&
                        genresMatch(ints(item, "genre_ids"), genreFilter)
                }
                ex.json(200, paged(items.map(::listItem), page))
            }
            seg.size == 3 && seg[0] == "genre" && seg[1] in KINDS && seg[2] == "list" ->
                ex.json(200, obj("genres" to JsonArray().apply { genres[seg[1]].orEmpty().forEach { add(it) } }))
            seg.size == 2 && seg[0] == "search" && seg[1] in KINDS -> {
                val query = q["query"].orEmpty().trim()
                val fields = if (seg[1] == "movie") listOf("title", "original_title") else listOf("name", "original_name")
                val items = if (query.isEmpty()) emptyList() else of(seg[1]).filter { item ->
                    fields.any { f -> item.get(f)?.takeIf { it.isJsonPrimitive }?.asString?.contains(query, ignoreCase = true) == true }
                }
                ex.json(200, paged(items.map(::listItem), page))
            }
            seg.size == 2 && seg[0] in KINDS -> {
                val item = find(seg[0], seg[1]) ?: return notFound(ex)
                ex.json(200, details(seg[0], item))
            }
            seg.size == 4 && seg[0] == "tv" && seg[2] == "season" -> {
                val item = find("tv", seg[1]) ?: return notFound(ex)
                val n = seg[3].toIntOrNull() ?: return notFound(ex)
                val season = seasons(item).firstOrNull { it.get("season_number").asInt == n } ?: return notFound(ex)
                ex.json(200, obj(
                    "id" to item.get("id").asInt * 100 + n,
                    "season_number" to n,
                    "name" to seasonName(season),
                    "episodes" to (season.getAsJsonArray("episodes") ?: JsonArray()).deepCopy(),
                ))
            }
            else -> notFound(ex)
        }
    }

    private fun of(kind: String) = (if (kind == "movie") movies else tv).sortedByDescending { it.get("popularity")?.asDouble ?: 0.0 }

    private fun find(kind: String, id: String) = of(kind).firstOrNull { it.get("id").asString == id }

    /** A list entry: the stored item without the stand-in's own "seasons" data. */
    private fun listItem(item: JsonObject) = item.deepCopy().apply { remove("seasons") }

    private fun details(kind: String, item: JsonObject): JsonObject = listItem(item).apply {
        val byId = genres[kind].orEmpty().associateBy { it.get("id").asInt }
        add("genres", JsonArray().apply { ints(item, "genre_ids").mapNotNull { byId[it] }.forEach { add(it.deepCopy()) } })
        if (kind == "tv") {
            val seasons = seasons(item)
            addProperty("number_of_seasons", seasons.size)
            addProperty("number_of_episodes", seasons.sumOf { it.getAsJsonArray("episodes")?.size() ?: 0 })
            add("seasons", JsonArray().apply {
                seasons.forEach { s ->
                    add(obj(
                        "season_number" to s.get("season_number").asInt,
                        "name" to seasonName(s),
                        "episode_count" to (s.getAsJsonArray("episodes")?.size() ?: 0),
                    ))
                }
            })
        }
    }

    private fun seasons(item: JsonObject) =
        item.getAsJsonArray("seasons")?.map { it.asJsonObject }?.sortedBy { it.get("season_number").asInt }.orEmpty()

    private fun seasonName(season: JsonObject) = season.get("name")?.asString ?: "Temporada ${season.get("season_number").asInt}"

    /** TMDB style: "," = all of, "|" = any of. */
    private fun genresMatch(ids: List<Int>, filter: String): Boolean {
        if (filter.isEmpty()) return true
        return filter.split(',').map { it.trim() }.filter { it.isNotEmpty() }.all { group ->
            group.split('|').mapNotNull { it.trim().toIntOrNull() }.any { it in ids }
        }
    }

    private fun paged(items: List<JsonObject>, page: Int): JsonObject {
        val pages = maxOf(1, (items.size + PAGE_SIZE - 1) / PAGE_SIZE)
        val slice = items.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
        return obj(
            "page" to page,
            "results" to JsonArray().apply { slice.forEach { add(it) } },
            "total_pages" to pages,
            "total_results" to items.size,
        )
    }

    private fun notFound(ex: HttpExchange) =
        ex.json(404, obj("status_code" to 34, "status_message" to "The resource you requested could not be found."))

    private fun ints(item: JsonObject, key: String) = item.getAsJsonArray(key)?.map { it.asInt }.orEmpty()

    private fun strings(item: JsonObject, key: String) = item.getAsJsonArray(key)?.map { it.asString }.orEmpty()

    private companion object {
        val KINDS = setOf("movie", "tv")
        const val PAGE_SIZE = 20
    }
}
