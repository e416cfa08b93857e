package com.sdk.getidlib.model.data.repository.setup

/** The acceptable documents, country code to document types, from the server and the host app. */
class SetupRepository(
    val acceptableDocumentsFromServer: Map<String, List<String>>?,
    val acceptableDocumentsFromClient: Map<String, List<String>>?
)
