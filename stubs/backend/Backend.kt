// Small working replacement, JDK only, for the app's backend (SPROSI/index.php, SPROSI/functions.php)
// and VK API's method/users.get, which can't be had here. Arguments: the VK app id, the port.
package backend

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class Backend(private val appId: Int, port: Int = 0) {
    private val tokenOfDevice = mutableMapOf<String, String>()
    private val pushOfDevice = mutableMapOf<String, String>()
    private val viewerOfToken = mutableMapOf<String, String>()
    val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            val query = (exchange.requestURI.rawQuery ?: "").split('&').associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val body = synchronized(this) { answer(exchange.requestURI.path, query) }.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    private fun answer(path: String, query: Map<String, String>): String {
        val device = query["android_uid"] ?: ""
        return when {
            path.endsWith("/index.php") -> {
                query["token"]?.let { tokenOfDevice[device] = it; viewerOfToken[it] = query["viewer_id"] ?: "" }
                query["push_token"]?.let { pushOfDevice[device] = it }
                "<html><body>SPROSI</body></html>"
            }
            path.endsWith("/functions.php") && query["method"] == "getAndroidApp" ->
                "{\"app_id\": $appId, \"token\": \"${tokenOfDevice[device] ?: ""}\"}"
            // Only the id comes back here, while VK's users.get also returns fields such as
            // first_name and last_name.
            path.endsWith("/method/users.get") -> viewerOfToken[query["access_token"]]?.let { "{\"response\":[{\"id\":$it}]}" }
                ?: "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed\"}}"
            else -> ""
        }
    }
}

fun main(args: Array<String>) {
    println("listening on port " + Backend(args[0].toInt(), args[1].toInt()).server.address.port)
}
