// Stand-in for the movie server and the remote-config template (not reachable here): serves the
// invented catalogue in stubs/server/catalogue.json and the entries of stubs/server/remote-config.json.
package com.zenrenor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class MovieServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val movies: List<JSONObject>

    val baseUrl: String = "http://127.0.0.1:${server.address.port}/"
    val config: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    init {
        val catalogue = JSONObject(File(DIR, "catalogue.json").readText()).getJSONArray("movies")
        movies = (0 until catalogue.length()).map { catalogue.getJSONObject(it) }
            .sortedByDescending { it.getLong("released") }
        val entries = JSONObject(File(DIR, "remote-config.json").readText()).getJSONObject("entries")
        for (key in entries.keys()) {
            config[key] = entries.getString(key).replace("\${BASE}", baseUrl)
        }
        config["URL"] = baseUrl
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "text/plain", e.toString().toByteArray())
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        requests.add(uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: ""))
        val query = params(uri.rawQuery)
        val path = uri.path
        when {
            path == "/movies" ->
                json(exchange, JSONArray((1..pageCount()).toList()))
            path == "/movies.php" -> {
                val page = query["page"]?.toIntOrNull() ?: 1
                val items = if (page < 1) emptyList() else movies.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
                json(exchange, JSONObject().put("total_pages", pageCount()).put("data", JSONArray(items.map(::item))))
            }
            path == "/search.php" -> json(exchange, JSONArray(search(query).map(::item)))
            path == "/movie.php" -> {
                val movie = movies.find { it.getString("_id") == query["id"] }
                if (movie == null) send(exchange, 404, "text/plain", "no such movie".toByteArray())
                else json(exchange, details(movie))
            }
            path == "/config" -> json(exchange, JSONObject().put("entries", JSONObject(synchronized(config) { LinkedHashMap(config) })))
            path.matches(Regex("/images/[A-Za-z0-9_-]+\\.png")) ->
                send(exchange, 200, "image/png", png(path.removePrefix("/images/").removeSuffix(".png")))
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun pageCount() = (movies.size + PAGE_SIZE - 1) / PAGE_SIZE

    private fun search(query: Map<String, String>): List<JSONObject> {
        // The app hand-encodes spaces in keywords as %20 before URL-encoding them, so they arrive as "%20".
        val keywords = (query["keywords"] ?: "").replace("%20", " ")
        val genre = query["genre"] ?: ""
        val found = movies.filter { movie ->
            movie.getString("title").contains(keywords, ignoreCase = true) &&
                (genre.isEmpty() || strings(movie.getJSONArray("genres")).any { it.equals(genre, ignoreCase = true) })
        }
        return when (query["sort"]) {
            "title" -> found.sortedBy { it.getString("title").lowercase() }
            "year" -> found.sortedByDescending { it.getString("year").toInt() }
            "rating" -> found.sortedByDescending { it.getString("rating").toDouble() }
            else -> found
        }
    }

    private fun item(movie: JSONObject): JSONObject = JSONObject()
        .put("_id", movie.getString("_id"))
        .put("poster", baseUrl + movie.getJSONObject("images").getString("poster"))
        .put("rating", movie.getString("rating"))
        .put("title", movie.getString("title"))

    private fun details(movie: JSONObject): JSONObject {
        val genres = strings(movie.getJSONArray("genres"))
        val related = movies.filter { other ->
            other !== movie && strings(other.getJSONArray("genres")).any { it in genres }
        }
        val images = movie.getJSONObject("images")
        return JSONObject()
            .put("_id", movie.getString("_id"))
            .put("imdb_id", movie.getString("imdb_id"))
            .put("title", movie.getString("title"))
            .put("year", movie.getString("year"))
            .put("synopsis", movie.getString("synopsis"))
            .put("runtime", movie.getInt("runtime"))
            .put("released", movie.getLong("released"))
            .put("trailer", movie.getString("trailer"))
            .put("certification", movie.getString("certification"))
            .put("torrents", movie.getJSONArray("torrents"))
            .put("genres", movie.getJSONArray("genres"))
            .put("images", JSONObject()
                .put("poster", baseUrl + images.getString("poster"))
                .put("fanart", baseUrl + images.getString("fanart"))
                .put("banner", baseUrl + images.getString("banner")))
            .put("rating", movie.getString("rating"))
            .put("related", JSONArray(related.map(::item)))
    }

    private fun png(name: String): ByteArray {
        val (width, height) = when {
            name.endsWith("fanart") -> 800 to 450
            name.endsWith("banner") -> 800 to 200
            name.endsWith("logo") -> 96 to 96
            else -> 300 to 450
        }
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = java.awt.Color(name.hashCode() and 0xFFFFFF)
        graphics.fillRect(0, 0, width, height)
        graphics.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return out.toByteArray()
    }

    private fun strings(array: JSONArray) = (0 until array.length()).map { array.getString(it) }

    private fun params(rawQuery: String?): Map<String, String> =
        (rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore("=")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    private fun json(exchange: HttpExchange, body: Any) =
        send(exchange, 200, "application/json; charset=utf-8", body.toString().toByteArray())

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        const val PAGE_SIZE = 8
        private val DIR = File("stubs/server")
    }
}

fun main(args: Array<String>) {
    val server = MovieServer(args.getOrNull(0)?.toInt() ?: 8080)
    server.start()
    println(server.baseUrl)
}
