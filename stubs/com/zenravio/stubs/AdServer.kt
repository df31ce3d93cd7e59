// Stand-in for the ad page (stubs/): serves a plain test ad built from stubs/data/ads.json on loopback.
package com.zenravio.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File

/** GET ad.html[?slot=name] → a small HTML ad page ("Anuncio de teste"). */
class AdServer(private val dataFile: File = File("stubs/data/ads.json")) {
    private val server = LoopbackServer("ads", ::handle)
    private var ad: Map<String, String> = emptyMap()

    fun start(port: Int = 0): Int {
        ad = loadJson(dataFile).entrySet().associate { (k, v) -> k to v.asString }
        return server.start(port)
    }

    fun stop() = server.stop()

    private fun handle(ex: HttpExchange) {
        if (ex.requestURI.path != "/ad.html") return ex.html(404, "<!doctype html><p>Not found</p>\n")
        if (!ex.isRead()) return ex.html(405, "<!doctype html><p>Method not allowed</p>\n")
        val slot = ex.query()["slot"]?.takeIf { it.isNotBlank() }
        val a = { k: String -> esc(ad[k].orEmpty()) }
        ex.html(200, """
            <!doctype html>
            <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
            <title>${a("title")}</title></head>
            <body style="margin:0;font-family:sans-serif;background:${a("background")};color:${a("color")}">
            <div style="padding:16px;text-align:center">
            <h2>${a("title")}</h2>
            <p>${a("text")}</p>
            ${slot?.let { "<p><small>Espaco: ${esc(it)}</small></p>" } ?: ""}
            <p><b>${a("cta")}</b></p>
            </div>
            </body></html>
        """.trimIndent() + "\n")
    }
}
