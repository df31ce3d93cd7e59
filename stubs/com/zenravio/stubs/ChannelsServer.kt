// Stand-in for the channels/events API (stubs/): serves stubs/data/channels.json on loopback under /api/.
package com.zenravio.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.File

/**
 * GET channels, channels/categories, events → {"data":[...]}. Inactive channels are served like the
 * real API does; the app filters them out itself.
 */
class ChannelsServer(private val dataFile: File = File("stubs/data/channels.json")) {
    private val server = LoopbackServer("channels", ::handle)
    private var channels: List<JsonObject> = emptyList()
    private var categories: List<JsonObject> = emptyList()
    private var events: List<JsonObject> = emptyList()

    fun start(port: Int = 0): Int {
        val data = loadJson(dataFile)
        channels = data.getAsJsonArray("channels").map { it.asJsonObject }
        categories = data.getAsJsonArray("categories").map { it.asJsonObject }
        events = data.getAsJsonArray("events").map { it.asJsonObject }
        return server.start(port)
    }

    fun stop() = server.stop()

    private fun handle(ex: HttpExchange) {
        val seg = ex.segments("/api/") ?: return notFound(ex)
        if (!ex.isRead()) return ex.json(405, obj("error" to "Method not allowed"))
        val list = when (seg) {
            listOf("channels") -> channels
            listOf("channels", "categories") -> categories
            listOf("events") -> events
            else -> return notFound(ex)
        }
        ex.json(200, obj("data" to JsonArray().apply { list.forEach { add(it.deepCopy()) } }))
    }

    private fun notFound(ex: HttpExchange) = ex.json(404, obj("error" to "Not found"))
}
