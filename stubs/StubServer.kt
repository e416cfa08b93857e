/*
 * A stand-in for the verification server, not the real one: it serves the configuration from its
 * data file and computes every answer from what it receives. Reading a document is what it cannot
 * do: the country, type, composition and fields it answers with are the data file's "document".
 * Start: see README.
 */
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.LocalDate
import java.time.Period
import java.util.Base64
import javax.imageio.ImageIO

@Suppress("UNCHECKED_CAST")
class StubServer(dataFile: File, port: Int = 0) {
    private val gson = Gson()
    val data = gson.fromJson(dataFile.readText(), Map::class.java) as MutableMap<String, Any?>
    private var failed = false
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/configuration") { it.answer(200, data["configuration"]) }
        server.createContext("/events") { exchange ->
            val event = exchange.body()
            if (event["status"] == "fail") failed = true
            exchange.answer(if (failed && event["status"] == "opened") 409 else 200, emptyMap<String, Any>())
        }
        server.createContext("/documents") { it.answer(it.body()) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun HttpExchange.body() = gson.fromJson(requestBody.reader().readText(), Map::class.java) as Map<String, Any?>

    private fun HttpExchange.answer(code: Int, body: Any?) {
        val bytes = gson.toJson(body).toByteArray()
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    /** The verdict on an upload of base64 JPEG sides, or 400 when a side given is no readable image. */
    private fun HttpExchange.answer(upload: Map<String, Any?>) {
        val bytes = listOf("front", "back").filter { upload[it] is String }
            .associateWith { runCatching { Base64.getDecoder().decode(upload[it] as String) }.getOrNull() }
        val images = bytes.mapValues { (_, b) -> b?.let { runCatching { ImageIO.read(it.inputStream()) }.getOrNull() } }
        if (images.isEmpty() || images.containsValue(null)) return answer(400, mapOf("error" to "no readable image"))
        val document = data["document"] as Map<String, Any?>
        val fields = document["fields"] as List<Map<String, String>>
        fun date(type: String) = fields.firstOrNull { it["fieldType"] == type }?.let { LocalDate.parse(it["content"]) }
        val limits = data["ageRestrictions"] as Map<String, Double>
        val age = date("date-of-birth")?.let { Period.between(it, LocalDate.now()).years }
        val dark = images.filterValues { image ->
            var sum = 0L
            for (x in 0 until image!!.width) for (y in 0 until image.height) {
                val rgb = image.getRGB(x, y)
                sum += (rgb shr 16 and 255) * 299 + (rgb shr 8 and 255) * 587 + (rgb and 255) * 114
            }
            sum / 1000 / (image.width * image.height) < DARK_BELOW
        }.keys
        val twoSided = document["composition"] != "SINGLE"
        val conclusion = when {
            dark.isNotEmpty() -> "photo-issues"
            twoSided && "front" !in images -> "front-side-missing"
            twoSided && "back" !in images -> "back-side-missing"
            date("date-of-expiry")?.isBefore(LocalDate.now()) == true -> "expired"
            age != null && age < limits.getValue("min") -> "too-young"
            age != null && age > limits.getValue("max") -> "too-old"
            else -> "ok"
        }
        val digest = { b: ByteArray -> MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }.take(16) }
        answer(200, document.filterKeys { it != "fields" } + mapOf(
            "fileIds" to bytes.mapValues { (_, b) -> digest(b!!) },
            "conclusion" to conclusion,
            "photoIssues" to dark.associateWith { listOf("dark") },
            "extractedData" to fields,
            "ageRestrictions" to limits.mapValues { it.value.toInt() }
        ))
    }

    companion object {
        /** Mean luminance (0 to 255) under which a photo is too dark. */
        const val DARK_BELOW = 60
    }
}

fun main(args: Array<String>) {
    val server = StubServer(File(args.getOrElse(0) { "stubs/data.json" }), args.getOrElse(1) { "8080" }.toInt())
    println("Verification server stand-in at ${server.url}")
}
