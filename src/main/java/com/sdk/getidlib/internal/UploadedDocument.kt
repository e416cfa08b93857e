/*
 * Models the outcome of an uploaded document and filters it against lists of acceptable documents.
 * UploadedDocument bundles the file ids, the conclusion, what OCR read and the photo issues.
 * DocumentType and Conclusion map the server's string codes to constants and give null for unknown
 * codes. AcceptableDocumentsFilter takes the document and the two optional lists, and wraps a
 * possibly changed copy in Success.
 */
package com.sdk.getidlib.internal

import com.sdk.getidlib.model.entity.documents.PhotoIssues

sealed class Result<out V, out E>

class Success<out V>(val value: V) : Result<V, Nothing>()

class UploadFileError(val message: String)

enum class DocumentType(val value: String) {
    PASSPORT("passport"),
    ID_CARD("id-card"),
    DRIVING_LICENCE("driving-licence"),
    RESIDENCE_PERMIT("residence-permit");

    companion object {
        fun getDocumentType(value: String?) = entries.firstOrNull { it.value == value }
    }
}

/** What was read from the document: its issuing country (as the server's code) and type. */
class OCRResult(val issuingCountry: String?, val documentType: DocumentType?)

data class UploadedDocument(
    val fileIds: FileIDs,
    val conclusion: Conclusion,
    val ocrResult: OCRResult,
    val photoIssues: PhotoIssues?
) {
    class FileIDs(val front: String?, val back: String?)

    enum class Conclusion(val value: String) {
        OK("ok"),
        FRONT_SIDE_MISSING("front-side-missing"),
        BACK_SIDE_MISSING("back-side-missing"),
        UNACCEPTABLE_DOCUMENT_TYPE("unacceptable-document-type"),
        UNACCEPTABLE_COUNTRY("unacceptable-country");

        companion object {
            fun getConclusion(value: String) = entries.firstOrNull { it.value == value }
        }
    }
}

/**
 * Checks the document against the acceptable documents (country code to document types) that the
 * server and the client app give. A country that a given list lacks makes the document
 * UNACCEPTABLE_COUNTRY; a type that a given list lacks for its country, UNACCEPTABLE_DOCUMENT_TYPE.
 */
class AcceptableDocumentsFilter {
    fun check(
        document: UploadedDocument,
        fromServer: Map<String, List<String>>?,
        fromClient: Map<String, List<String>>?
    ): Result<UploadedDocument, UploadFileError> {
        val country = document.ocrResult.issuingCountry
        // A document whose type or country was not read passes unchanged, since there is nothing
        // to check it against.
        val type = document.ocrResult.documentType ?: return Success(document)
        if (country == null) return Success(document)
        // A null list imposes no restriction. With both lists null, neither any check is true and
        // the conclusion stays as it was.
        val lists = listOfNotNull(fromServer, fromClient)
        val conclusion = when {
            // The country check must come first, because it guarantees the country is a key of
            // every list, so getValue below cannot throw. Example: with server {"DE":
            // ["passport"]}, a German id-card passes this check and then fails the next one with
            // UNACCEPTABLE_DOCUMENT_TYPE.
            lists.any { country !in it } -> UploadedDocument.Conclusion.UNACCEPTABLE_COUNTRY
            lists.any { type.value !in it.getValue(country) } ->
                UploadedDocument.Conclusion.UNACCEPTABLE_DOCUMENT_TYPE
            else -> document.conclusion
        }
        return Success(document.copy(conclusion = conclusion))
    }
}
