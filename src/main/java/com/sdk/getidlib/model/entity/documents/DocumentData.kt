/*
 * Defines the shapes that Gson fills from the server's answer to an uploaded document, plus the
 * conclusion codes the answer may contain. Every field has a default, so a DocumentData built
 * directly, as for a failed upload, holds only what is set afterwards.
 */
package com.sdk.getidlib.model.entity.documents

/**
 * The server's answer to an uploaded document. responseCode is the HTTP status; the other members
 * are read from the body of a 2xx answer.
 */
class DocumentData(
    var responseCode: Int? = null,
    val fileIds: FileIds? = null,
    val conclusion: String? = null,
    val photoIssues: PhotoIssues? = null,
    val extractedData: List<Field>? = null,
    val ageRestrictions: AgeRestrictions? = null,
    val issuingCountry: String? = null,
    val documentType: String? = null,
    val composition: String? = null
)

class FileIds(val front: String?, val back: String?)

/**
 * Age bounds from the answer; either one may be absent.
 */
class AgeRestrictions(val min: Int?, val max: Int?)

/** The codes of the issues found on each side's photo, such as "dark" or "blur". */
class PhotoIssues(val front: List<String>?, val back: List<String>?)

/** A field read from the document, such as "first-name", with the input mask that goes with it. */
class Field(val fieldType: String?, val content: String?, val mask: Mask? = null)

class Mask(val pattern: String)

/**
 * The server's conclusion strings with their constants. Unlike UploadedDocument.Conclusion, this
 * set also covers photo issue, age and expiry outcomes.
 */
enum class DocumentSidesConclusionEnum(val value: String) {
    ALL_SIDES_PROVIDED("all-sides-provided"),
    OK("ok"),
    DIFFERENT_DOCUMENTS("different-documents"),
    FRONT_SIDE_MISSING("front-side-missing"),
    BACK_SIDE_MISSING("back-side-missing"),
    UNACCEPTABLE_DOCUMENT_TYPE("unacceptable-document-type"),
    PHOTO_ISSUES("photo-issues"),
    UNKNOWN_SIDES("unknown-sides"),
    EXPIRED("expired"),
    TOO_YOUNG("too-young"),
    TOO_OLD("too-old")
}
