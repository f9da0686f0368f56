package com.velrevio.checkbookwiz.stubs.dropbox

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Stands in for the Dropbox API v2 (api.dropboxapi.com, content.dropboxapi.com), which can't be
 * reached here. It keeps the uploaded files in [folder] and answers files/list_folder,
 * files/upload and files/download as the Dropbox SDK calls them. The app's DropboxClientFactory
 * sends its requests here when the java property dropbox.server is set to [url].
 * Run alone: DropboxServerKt <folder> <port>.
 */
class DropboxServer(private val folder: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:" + server.address.port

    init {
        folder.mkdirs()
        server.createContext("/2/files/") { exchange ->
            try {
                answer(exchange)
            } catch (e: Exception) {
                send(exchange, 500, e.toString().toByteArray())
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        // Any Bearer token is accepted here. The real API checks the token and answers a bad one
        // with 401 and an error whose .tag is invalid_access_token, where this gives other.
        if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
            return send(exchange, 401, error("invalid_access_token"))
        }
        val body = exchange.requestBody.readBytes()
        when (exchange.requestURI.path) {
            "/2/files/list_folder" -> {
                val dir = find(JsonParser.parseString(String(body)).asJsonObject["path"].asString)
                if (!dir.isDirectory) return send(exchange, 409, error("path/not_found/"))
                val entries = JsonArray()
                dir.listFiles()!!.forEach { entries.add(metadata(it)) }
                val result = JsonObject()
                result.add("entries", entries)
                // All entries come in one reply with has_more false. The real API may page them
                // through files/list_folder/continue.
                result.addProperty("cursor", "0")
                result.addProperty("has_more", false)
                send(exchange, 200, result.toString().toByteArray())
            }
            "/2/files/upload" -> {
                val file = File(folder, arg(exchange))
                file.parentFile.mkdirs()
                // The file is always overwritten, whatever mode the argument asks for. The real
                // API's default add mode does not overwrite an existing file.
                file.writeBytes(body)
                send(exchange, 200, metadata(file).toString().toByteArray())
            }
            "/2/files/download" -> {
                val file = find(arg(exchange))
                if (!file.isFile) return send(exchange, 409, error("path/not_found/"))
                exchange.responseHeaders.add("Dropbox-API-Result", metadata(file).toString())
                exchange.responseHeaders.add("Content-Type", "application/octet-stream")
                send(exchange, 200, file.readBytes())
            }
            else -> send(exchange, 404, "Unknown endpoint".toByteArray())
        }
    }

    private fun arg(exchange: HttpExchange): String =
        JsonParser.parseString(exchange.requestHeaders.getFirst("Dropbox-API-Arg")).asJsonObject["path"].asString

    /** Dropbox paths ignore case (the SDK passes path_lower back). */
    private fun find(path: String): File =
        folder.walk().firstOrNull { "/" + it.relativeTo(folder).path.lowercase() == path.lowercase() } ?: File(folder, path)

    private fun metadata(file: File): JsonObject {
        val path = "/" + file.relativeTo(folder).path
        val json = JsonObject()
        json.addProperty(".tag", if (file.isDirectory) "folder" else "file")
        json.addProperty("name", file.name)
        json.addProperty("id", "id:" + path.hashCode().toUInt())
        json.addProperty("path_lower", path.lowercase())
        json.addProperty("path_display", path)
        if (file.isFile) {
            val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            time.timeZone = TimeZone.getTimeZone("UTC")
            json.addProperty("client_modified", time.format(Date(file.lastModified())))
            json.addProperty("server_modified", time.format(Date(file.lastModified())))
            json.addProperty("rev", String.format("%012x", file.lastModified()))
            json.addProperty("size", file.length())
        }
        return json
    }

    private fun error(tag: String): ByteArray =
        "{\"error_summary\": \"$tag\", \"error\": {\".tag\": \"other\"}}".toByteArray()

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray) {
        if (exchange.responseHeaders.getFirst("Content-Type") == null) {
            exchange.responseHeaders.add("Content-Type", "application/json")
        }
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    println(DropboxServer(File(args[0]), args[1].toInt()).url)
}
