// Stands in for the theme server: serves the theme packs skin1.zip .. skin5.zip (made by
// stubs/host/themes/make-packs.sh) over HTTP on this machine, under /classic_nokia/ like the real one.
package com.sylanix.apps.classic.snakes

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/**
 * Listens on 127.0.0.1 at port, or on a free port for 0. Anything but a pack gets 404.
 */
class ThemeServer(port: Int = 0, private val dir: File = File("stubs/host/themes")) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /**
     * The base LaunchActivity appends skin<N>.zip to (system property theme.server.url).
     */
    val url: String
        get() = "http://127.0.0.1:${server.address.port}/classic_nokia/"

    init {
        server.createContext("/") { exchange ->
            val name = Regex("/classic_nokia/(skin[1-5]\\.zip)").matchEntire(exchange.requestURI.path)
            val file = name?.let { File(dir, it.groupValues[1]) }
            if (file != null && file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { body -> file.inputStream().use { it.copyTo(body) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}

/**
 * Started by hand: the port is the first argument (none or 0 for a free one).
 */
fun main(args: Array<String>) {
    val server = ThemeServer(args.getOrNull(0)?.toInt() ?: 0)
    println("Theme server: -Dtheme.server.url=${server.url}")
}
