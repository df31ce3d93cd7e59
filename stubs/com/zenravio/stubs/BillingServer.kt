// Stand-in for the subscriptions (billing) API (stubs/) on loopback. It answers unpaid: it never
// marks anyone premium (it has no access to user data), and its checkout page charges nothing.
package com.zenravio.stubs

import com.sun.net.httpserver.HttpExchange
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * POST subscriptions/create (Authorization: Bearer <token>) → {"checkoutUrl":"<base>checkout/<id>"};
 * GET checkout/<id> → the stand-in's checkout page for that id.
 */
class BillingServer {
    private val server = LoopbackServer("billing", ::handle)
    private var port = 0
    private val checkouts = ConcurrentHashMap.newKeySet<String>()

    fun start(port: Int = 0): Int {
        this.port = server.start(port)
        return this.port
    }

    fun stop() = server.stop()

    private fun handle(ex: HttpExchange) {
        val seg = ex.segments("/") ?: return ex.json(404, obj("error" to "Not found"))
        when {
            seg == listOf("subscriptions", "create") -> {
                if (ex.requestMethod != "POST") return ex.json(405, obj("error" to "Use POST"))
                val auth = ex.requestHeaders.getFirst("Authorization").orEmpty().trim()
                val token = if (auth.startsWith("Bearer ", ignoreCase = true)) auth.substring(7).trim() else ""
                if (token.isEmpty()) return ex.json(401, obj("error" to "Faca login novamente"))
                val id = UUID.randomUUID().toString().replace("-", "")
                checkouts += id
                ex.json(200, obj("checkoutUrl" to "http://127.0.0.1:$port/checkout/$id"))
            }
            seg.size == 2 && seg[0] == "checkout" && seg[1] in checkouts ->
                ex.html(200, "<!doctype html><h1>Checkout de teste</h1><p>Pedido ${esc(seg[1])}: nada e cobrado e ninguem se torna premium.</p>\n")
            else -> ex.json(404, obj("error" to "Not found"))
        }
    }
}
