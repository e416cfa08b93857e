/*
 * Turns the server's composition names and document type codes into DocumentState values.
 */
package com.sdk.getidlib.presentation.features.document_type

import com.sdk.getidlib.internal.DocumentType
import com.sdk.getidlib.presentation.features.photo_document.DocumentState

object DocumentConverter {
    /** The composition that the server names, such as "FRONT_BACK"; null for an unknown name. */
    fun getDocumentCompositionByName(name: String?) = DocumentState.entries.firstOrNull { it.name == name }

    /**
     * The composition of a document of this type from this country (its name). Passports have a
     * top and a bottom page, cards and licences a front and a back, whatever the country; an
     * unknown type has one side.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getDocumentComposition(country: String, documentType: String) =
        when (DocumentType.getDocumentType(documentType)) {
            // Example: "passport" gives TOP_BOTTOM, "id-card" or "residence-permit" gives
            // FRONT_BACK, and a code such as "visa" that matches no DocumentType gives SINGLE. The
            // country plays no part.
            DocumentType.PASSPORT -> DocumentState.TOP_BOTTOM
            null -> DocumentState.SINGLE
            else -> DocumentState.FRONT_BACK
        }
}
