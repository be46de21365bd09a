/*
 * Stand-in for the LiqPay payment service (billing), for tests on this machine: a local HTTP
 * server on the loopback address that does the service's part of the API v3 flow. It checks each
 * request's signature against the merchant keys it is given, records the order at checkout and
 * lands the checkout on a pay page under 3/checkout/, and answers status requests for that order.
 * No card is ever charged: an order stays unpaid until the test itself calls pay().
 */
package standin.liqpay

import com.google.gson.JsonObject
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

class LiqPayStandIn(private val publicKey: String, private val privateKey: String) : AutoCloseable {

    /** The data of each order that a checkout recorded, by order_id. */
    val orders = ConcurrentHashMap<String, JsonObject>()
    private val statuses = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The API's base URL, as the app's liqpay.url setting takes it. */
    val url: String get() = "http://${server.address.hostString}:${server.address.port}/api/"

    init {
        server.createContext("/api/3/checkout") { exchange -> exchange.answer(::checkout) }
        server.createContext("/api/request") { exchange -> exchange.answer(::request) }
        server.start()
    }

    /** The payer pays the order: from now on its status is success. */
    fun pay(orderId: String) {
        statuses.replace(orderId, "success")
    }

    override fun close() = server.stop(0)

    private fun checkout(exchange: HttpExchange) {
        val page = exchange.requestURI.path.removePrefix("/api/3/checkout").removePrefix("/")
        if (page.isNotEmpty()) {
            val order = orders[page]
            if (order == null) send(exchange, 404, "text/plain", "unknown order")
            else send(exchange, 200, "text/html", "<html><body>Pay ${order["amount"]} ${order["currency"]}</body></html>")
            return
        }
        // A refused checkout is dropped unanswered, so the payer's request fails.
        val data = signedData(exchange) ?: return
        if (data["action"]?.asString != "pay" || !data.has("order_id") || !data.has("amount")) return
        val orderId = data["order_id"].asString
        orders[orderId] = data
        statuses.putIfAbsent(orderId, "wait_secure")
        exchange.responseHeaders.add("Location", "/api/3/checkout/$orderId")
        exchange.sendResponseHeaders(303, -1)
    }

    private fun request(exchange: HttpExchange) {
        val data = signedData(exchange)
        val orderId = data?.takeIf { it["action"]?.asString == "status" }?.get("order_id")?.asString
        val status = orderId?.let { statuses[it] }
        val answer = JsonObject()
        if (status == null) answer.addProperty("err_code", if (data == null) "invalid_signature" else "payment_not_found")
        else answer.addProperty("order_id", orderId)
        answer.addProperty("status", status ?: "error")
        send(exchange, 200, "application/json", answer.toString())
    }

    /** The decoded data of a form with data and signature, or null when the signature or key is wrong. */
    private fun signedData(exchange: HttpExchange): JsonObject? {
        val form = String(exchange.requestBody.readBytes()).split('&').associate { field ->
            field.substringBefore('=') to URLDecoder.decode(field.substringAfter('=', ""), "UTF-8")
        }
        val data = form["data"] ?: return null
        val sha1 = MessageDigest.getInstance("SHA-1").digest((privateKey + data + privateKey).toByteArray())
        if (form["signature"] != Base64.getEncoder().encodeToString(sha1)) return null
        val json = Gson().fromJson(String(Base64.getDecoder().decode(data)), JsonObject::class.java)
        return json.takeIf { it["public_key"]?.asString == publicKey && it["version"]?.asInt == 3 }
    }

    private fun HttpExchange.answer(handler: (HttpExchange) -> Unit) {
        try {
            handler(this)
        } finally {
            close()
        }
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
