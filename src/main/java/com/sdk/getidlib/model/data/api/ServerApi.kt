/*
 * Talks to the verification server over HttpURLConnection. request sends or fetches JSON and
 * returns the status with the body text. sendDocument builds on request to upload Base64-encoded
 * photos and parse the answer into DocumentData. serverUrl must be set before any call, and paths
 * are appended after a slash.
 */
package com.sdk.getidlib.model.data.api

import com.google.gson.Gson
import com.sdk.getidlib.model.entity.documents.DocumentData
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/** The verification server, at the address that the host app gives at start. */
object ServerApi {
    lateinit var serverUrl: String
    val gson = Gson()

    /**
     * Posts [body] as JSON to [path], or gets it when there is no body. Answers the HTTP status and
     * the body's text, or null when the server cannot be reached. Blocks: call it off the main thread.
     */
    fun request(path: String, body: Any? = null): Pair<Int, String>? = try {
        val connection = URL("$serverUrl/$path").openConnection() as HttpURLConnection
        // Without a body the connection keeps its default GET method; setting doOutput makes the
        // request a POST.
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        }
        val code = connection.responseCode
        // For statuses of 400 and above the text is read from the error stream instead. A missing
        // stream gives an empty string.
        code to ((if (code < HttpURLConnection.HTTP_BAD_REQUEST) connection.inputStream else connection.errorStream)?.reader()?.readText() ?: "")
    } catch (e: IOException) {
        null
    }

    /** Uploads the sides that are there; the answer's body is read only for a 2xx status. */
    fun sendDocument(front: File?, back: File?, isFromGallery: Boolean): DocumentData? {
        val encoder = Base64.getEncoder()
        val (code, text) = request(
            "documents",
            mapOf(
                "front" to front?.let { encoder.encodeToString(it.readBytes()) },
                "back" to back?.let { encoder.encodeToString(it.readBytes()) },
                "isFromGallery" to isFromGallery
            )
        ) ?: return null
        // For any other status the result holds only its responseCode, so callers tell failures
        // apart by that field.
        val data = if (code in 200..299) gson.fromJson(text, DocumentData::class.java) else DocumentData()
        return data.apply { responseCode = code }
    }
}
