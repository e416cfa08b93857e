/*
 * Reports flow events to the server, each on a new background thread so the caller does not wait.
 * A null answer, meaning the server could not be reached, is ignored.
 */
package com.sdk.getidlib.model.data.repository.events

import android.os.Handler
import android.os.Looper
import com.sdk.getidlib.model.data.api.ServerApi
import com.sdk.getidlib.model.entity.events.GetIDError
import java.net.HttpURLConnection
import kotlin.concurrent.thread

/** Tells the server how the flow goes, off the main thread. */
class EventsRepository {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Calls [onAlreadyExists] on the main thread when the server answers that the verification exists. */
    fun sendStatusOpenedScreen(screenName: String, onAlreadyExists: () -> Unit) = thread {
        val answer = ServerApi.request("events", mapOf("status" to "opened", "screen" to screenName))
        // Only HTTP 409 triggers the callback, which is posted to the main looper so it may touch
        // views.
        if (answer?.first == HttpURLConnection.HTTP_CONFLICT) mainHandler.post(onAlreadyExists)
    }

    fun verificationFlowFail(error: GetIDError) = thread {
        ServerApi.request("events", mapOf("status" to "fail", "error" to error.name))
    }
}
