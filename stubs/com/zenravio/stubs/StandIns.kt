// Stand-ins (stubs/) for the app's remote servers: starts the TMDB, channels, subscriptions and ad
// stand-ins on free loopback ports and publishes their base URLs as JVM system properties.
package com.zenravio.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * startAll first calls stopAll, then starts the four servers one by one, adding each server's stop
 * to the shared list as soon as its start returns a port. If any start throws, stopAll stops the
 * servers already running, clears the properties and rethrows the error. The properties are set
 * only after all four have started. stopAll swallows each stop's failure, so one failed stop does
 * not leave the other servers running.
 */
object StandIns {
    const val TMDB = "tmdb.baseUrl"
    const val CHANNELS = "channels.baseUrl"
    const val SUBSCRIPTIONS = "subscriptions.baseUrl"
    const val ADS = "ads.url"

    private val stops = mutableListOf<() -> Unit>()

    /** Starts all four on free ports, sets the system properties above and returns them (name to URL). */
    @Synchronized
    fun startAll(dataDir: File = File("stubs/data")): Map<String, String> {
        stopAll()
        val tmdb = TmdbServer(File(dataDir, "tmdb.json"))
        val channels = ChannelsServer(File(dataDir, "channels.json"))
        val billing = BillingServer()
        val ads = AdServer()
        try {
            val urls = linkedMapOf(
                TMDB to "http://127.0.0.1:${tmdb.start().also { stops += tmdb::stop }}/3/",
                CHANNELS to "http://127.0.0.1:${channels.start().also { stops += channels::stop }}/api/",
                SUBSCRIPTIONS to "http://127.0.0.1:${billing.start().also { stops += billing::stop }}/",
                ADS to "http://127.0.0.1:${ads.start().also { stops += ads::stop }}/ad.html",
            )
            urls.forEach { (k, v) -> System.setProperty(k, v) }
            return urls
        } catch (t: Throwable) {
            stopAll()
            throw t
        }
    }

    /** Stops whatever startAll started and clears the system properties. */
    @Synchronized
    fun stopAll() {
        stops.forEach { runCatching(it) }
        stops.clear()
        listOf(TMDB, CHANNELS, SUBSCRIPTIONS, ADS).forEach { System.clearProperty(it) }
    }
}

// ── shared helpers for the stand-ins ──

internal val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()

internal fun loadJson(file: File): JsonObject {
    require(file.isFile) { "stand-in data file not found: ${file.absolutePath}" }
    return JsonParser.parseString(file.readText(Charsets.UTF_8)).asJsonObject
}

/** A server on 127.0.0.1 only; handler exceptions become a 500 JSON answer. */
internal class LoopbackServer(private val name: String, private val handle: (HttpExchange) -> Unit) {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    @Synchronized
    fun start(port: Int): Int {
        check(server == null) { "$name already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val p = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in-$name").apply { isDaemon = true } }
        s.executor = p
        s.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (t: Throwable) {
                runCatching { ex.json(500, JsonObject().apply { addProperty("error", t.toString()) }) }
            } finally {
                ex.close()
            }
        }
        s.start()
        server = s
        pool = p
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }
}

internal fun HttpExchange.send(code: Int, body: String, type: String) {
    val bytes = body.toByteArray(Charsets.UTF_8)
    responseHeaders.set("Content-Type", type)
    if (requestMethod == "HEAD") {
        sendResponseHeaders(code, -1)
    } else {
        sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        responseBody.write(bytes)
    }
}

internal fun HttpExchange.json(code: Int, body: JsonElement) = send(code, gson.toJson(body), "application/json; charset=utf-8")

internal fun HttpExchange.html(code: Int, body: String) = send(code, body, "text/html; charset=utf-8")

internal fun HttpExchange.query(): Map<String, String> =
    (requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate { kv ->
        val k = kv.substringBefore('=')
        val v = if ('=' in kv) kv.substringAfter('=') else ""
        URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
    }

/** Path segments after [prefix] ("/3/movie/12" with "/3/" → ["movie","12"]); null when outside it. */
internal fun HttpExchange.segments(prefix: String): List<String>? {
    val path = requestURI.path ?: return null
    if (!path.startsWith(prefix) && path != prefix.trimEnd('/')) return null
    return path.removePrefix(prefix.trimEnd('/')).split('/').filter { it.isNotEmpty() }
}

internal fun HttpExchange.isRead() = requestMethod == "GET" || requestMethod == "HEAD"

internal fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (k, v) ->
        when (v) {
            null -> add(k, null)
            is JsonElement -> add(k, v)
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
            else -> addProperty(k, v.toString())
        }
    }
}
