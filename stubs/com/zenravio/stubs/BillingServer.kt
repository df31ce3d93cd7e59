// Stand-in for the subscriptions (billing) API (stubs/): serves stubs/data/billing.json on loopback.
// It never marks anyone premium: it has no access to user data, and its checkout charges nothing.
package com.zenravio.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * POST subscriptions/create (Authorization: Bearer <token>, JSON body, optional "plan") →
 * {"checkoutUrl":"<base>checkout/<id>"}; GET checkout/<id> → an HTML page for that checkout.
 */
class BillingServer(private val dataFile: File = File("stubs/data/billing.json")) {
    private val server = LoopbackServer("billing", ::handle)
    private var plans: Map<String, JsonObject> = emptyMap()
    private var defaultPlan = ""
    private var notice = ""
    private var port = 0
    private val checkouts = ConcurrentHashMap<String, JsonObject>()

    fun start(port: Int = 0): Int {
        val data = loadJson(dataFile)
        plans = data.getAsJsonArray("plans").map { it.asJsonObject }.associateBy { it.get("id").asString }
        defaultPlan = data.get("defaultPlan")?.asString ?: plans.keys.first()
        notice = data.get("notice")?.asString.orEmpty()
        this.port = server.start(port)
        return this.port
    }

    fun stop() {
        server.stop()
        checkouts.clear()
    }

    private fun handle(ex: HttpExchange) {
        val seg = ex.segments("/") ?: return ex.json(404, obj("error" to "Not found"))
        when {
            seg == listOf("subscriptions", "create") -> {
                if (ex.requestMethod != "POST") return ex.json(405, obj("error" to "Use POST"))
                val auth = ex.requestHeaders.getFirst("Authorization").orEmpty().trim()
                val token = if (auth.startsWith("Bearer ", ignoreCase = true)) auth.substring(7).trim() else ""
                if (token.isEmpty()) return ex.json(401, obj("error" to "Faca login novamente"))
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" }
                val body = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
                    ?: return ex.json(400, obj("error" to "Corpo da requisicao invalido"))
                val planId = body.get("plan")?.takeIf { it.isJsonPrimitive }?.asString ?: defaultPlan
                val plan = plans[planId] ?: return ex.json(400, obj("error" to "Plano desconhecido: $planId"))
                val id = UUID.randomUUID().toString().replace("-", "")
                checkouts[id] = obj("plan" to plan, "createdAt" to System.currentTimeMillis())
                ex.json(200, obj("checkoutUrl" to "http://127.0.0.1:$port/checkout/$id"))
            }
            seg.size == 2 && seg[0] == "checkout" && ex.isRead() -> {
                val checkout = checkouts[seg[1]]
                    ?: return ex.html(404, page("Checkout nao encontrado", "<p>Este checkout de teste nao existe ou expirou.</p>"))
                val plan = checkout.getAsJsonObject("plan")
                ex.html(200, page("Checkout de teste", """
                    <p>Plano: <b>${esc(plan.get("name").asString)}</b> (${esc(plan.get("price").asString)})</p>
                    <p>Pedido: ${esc(seg[1])}</p>
                    <p>${esc(notice)}</p>
                    <p>Este pagamento e um stand-in: nada e cobrado e ninguem se torna premium.</p>
                """.trimIndent()))
            }
            else -> ex.json(404, obj("error" to "Not found"))
        }
    }

    private fun page(title: String, body: String) =
        "<!doctype html><html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head>" +
            "<body><h1>${esc(title)}</h1>\n$body\n</body></html>\n"
}
