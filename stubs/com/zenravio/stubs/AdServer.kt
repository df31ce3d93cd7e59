// Stand-in for the ad page (stubs/): serves a plain test ad on loopback.
package com.zenravio.stubs

import com.sun.net.httpserver.HttpExchange

/** GET ad.html → a small HTML ad page ("Anuncio de teste"). */
class AdServer {
    private val server = LoopbackServer("ads", ::handle)

    fun start(port: Int = 0): Int = server.start(port)

    fun stop() = server.stop()

    private fun handle(ex: HttpExchange) {
        if (ex.requestURI.path != "/ad.html") return ex.html(404, "<!doctype html><p>Not found</p>\n")
        ex.html(200, "<!doctype html><body style=\"background:#202830;color:#f0f0f0;text-align:center\">" +
            "<h2>Anuncio de teste</h2><p>Este espaco mostra um anuncio de teste servido localmente.</p></body>\n")
    }
}
