/*
 * Holds the process-wide repositories of one verification flow and builds them from the server's
 * configuration. load points ServerApi at the server and fetches the configuration, and only on
 * HTTP 200 does it create every repository. Until load returns true, reading any of the lateinit
 * properties throws. Presenters read these properties when they are created, so load must finish
 * before any flow screen opens.
 */
package com.sdk.getidlib.model.data.repository

import com.sdk.getidlib.model.app.form.FormField
import com.sdk.getidlib.model.app.navigation.ScreenFlowItem
import com.sdk.getidlib.model.data.api.ServerApi
import com.sdk.getidlib.model.data.repository.document_type.DocumentTypeRepository
import com.sdk.getidlib.model.data.repository.events.EventsRepository
import com.sdk.getidlib.model.data.repository.flow.FlowRepository
import com.sdk.getidlib.model.data.repository.form.FormRepository
import com.sdk.getidlib.model.data.repository.photo.PhotoRepository
import com.sdk.getidlib.model.data.repository.setup.SetupRepository
import com.sdk.getidlib.presentation.features.document_type.DocumentConverter
import com.sdk.getidlib.presentation.features.photo_document.DocumentState
import java.net.HttpURLConnection

/** The configuration that the server serves at start. */
class Configuration(
    val flow: List<String> = emptyList(),
    val acceptableDocuments: Map<String, List<String>>? = null,
    val isShowGuideline: Boolean = true,
    val defaultFrameShape: String? = null,
    val prefillRequired: Boolean = false,
    val requiredFields: List<String>? = null,
    val composition: String? = null,
    val form: Map<String, List<FormField>> = emptyMap()
)

/** The repositories of one flow, created once at start from the server's configuration. */
object Repositories {
    lateinit var flow: FlowRepository
    lateinit var events: EventsRepository
    lateinit var photo: PhotoRepository
    lateinit var documentType: DocumentTypeRepository
    lateinit var form: FormRepository
    lateinit var setup: SetupRepository

    /**
     * Loads the configuration from the server at [serverUrl] and creates the repositories; the
     * host app's acceptable documents come as JSON. False when no configuration came. Blocks.
     */
    @Suppress("UNCHECKED_CAST")
    fun load(serverUrl: String, clientDocuments: String?): Boolean {
        ServerApi.serverUrl = serverUrl
        // An unreachable server, or any status other than 200, leaves the repositories
        // uninitialised and returns false.
        val (code, text) = ServerApi.request("configuration") ?: return false
        if (code != HttpURLConnection.HTTP_OK) return false
        // JSON keys that are absent keep the defaults above. Every parameter has a default, so
        // Kotlin generates a no-argument constructor, which Gson then uses.
        val configuration = ServerApi.gson.fromJson(text, Configuration::class.java)
        // Every configured screen starts as not added, in the order the configuration gives.
        flow = FlowRepository(configuration.flow.map { ScreenFlowItem(it, false) }.toMutableList())
        events = EventsRepository()
        photo = PhotoRepository()
        form = FormRepository(configuration.form)
        setup = SetupRepository(
            configuration.acceptableDocuments,
            clientDocuments?.let { ServerApi.gson.fromJson(it, Map::class.java) as Map<String, List<String>> }
        )
        // The photo repository is created first because the document repository keeps a reference
        // to it. An absent or unknown composition name falls back to SINGLE.
        documentType = DocumentTypeRepository(photo).apply {
            composition = DocumentConverter.getDocumentCompositionByName(configuration.composition)
                ?: DocumentState.SINGLE
            isShowGuideline = configuration.isShowGuideline
            defaultFrameShape = configuration.defaultFrameShape
            prefillRequired = configuration.prefillRequired
            requiredFields = configuration.requiredFields
        }
        return true
    }
}
