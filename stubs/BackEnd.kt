// Stand-in for the SDK's back end: serves its config and takes its messages over HTTP on 127.0.0.1.
package ir.dorravo

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * GET returns config; other requests' JSON is recorded with path appId and Authorization;
 * session_start gets a userId, random if absent or empty, and tracker deeplink.
 */
class BackEnd(config: Any, deeplinks: Map<String, String>) {
    val messages = CopyOnWriteArrayList<Map<*, *>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}/"

    init {
        val gson = Gson()
        server.createContext("/") { exchange ->
            val answer = if (exchange.requestMethod == "GET") mapOf("config" to config) else {
                val message = gson.fromJson(exchange.requestBody.reader(), Map::class.java) + mapOf(
                        "appId" to exchange.requestURI.path.split("/")[1],
                        "secret" to exchange.requestHeaders.getFirst("Authorization"))
                println("BackEnd got $message")
                messages += message
                if (message["type"] != "session_start") emptyMap() else mapOf(
                        "userId" to "${message["userId"] ?: ""}".ifEmpty { "${UUID.randomUUID()}" },
                        "attribution" to mapOf("trackerToken" to message["tracker"]),
                        "deeplink" to deeplinks[message["tracker"]])
            }
            val body = gson.toJson(answer).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }
}
