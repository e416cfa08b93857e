/*
 * Turns a document-analysis response into presenter reactions for a photo-capture screen.
 * `handleConclusion` is the entry point. It matches the response's conclusion string and, on the
 * success and missing-side paths, updates the composition held in `documentTypeRepository` and in
 * `docTypeSingle`. It then checks required fields and runs `proceedWithDoc`, which passes the
 * upload through `AcceptableDocumentsFilter` and calls one of the abstract hooks that subclasses
 * implement. After any branch, extracted fields are copied into empty form fields in
 * `formRepository` when prefill is required.
 */
package com.sdk.getidlib.presentation.features.photo_document

import com.sdk.getidlib.app.common.objects.Localization
import com.sdk.getidlib.app.common.objects.TranslationKey
import com.sdk.getidlib.helpers.empty
import com.sdk.getidlib.internal.AcceptableDocumentsFilter
import com.sdk.getidlib.internal.DocumentType
import com.sdk.getidlib.internal.OCRResult
import com.sdk.getidlib.internal.Result
import com.sdk.getidlib.internal.Success
import com.sdk.getidlib.internal.UploadFileError
import com.sdk.getidlib.internal.UploadedDocument
import com.sdk.getidlib.model.app.form.CategoryType
import com.sdk.getidlib.model.data.repository.document_type.DocumentTypeRepository
import com.sdk.getidlib.model.data.repository.form.FormRepository
import com.sdk.getidlib.model.data.repository.setup.SetupRepository
import com.sdk.getidlib.model.entity.documents.DocumentData
import com.sdk.getidlib.model.entity.documents.DocumentSidesConclusionEnum
import com.sdk.getidlib.model.entity.documents.Field
import com.sdk.getidlib.model.entity.documents.Mask
import com.sdk.getidlib.model.entity.documents.PhotoIssues
import com.sdk.getidlib.presentation.features.document_type.DocumentConverter
import com.sdk.getidlib.presentation.global.BaseContract
import com.sdk.getidlib.presentation.global.BasePresenterImpl
import com.sdk.getidlib.utils.FieldTranslationHelper

/**
 * Subclasses supply the side and upload hooks. `view` comes from `BasePresenterImpl`, and every
 * error dialog here goes through it.
 */
abstract class PhotoDocumentAnalyzerPresenter<T : BaseContract.View>(
    val documentTypeRepository: DocumentTypeRepository,
    val formRepository: FormRepository,
    val setupRepository: SetupRepository
) : BasePresenterImpl<T>() {

    /**
     * Written by both `updateComposition` overloads as "composition equals
     * `DocumentState.SINGLE`". It keeps its previous value when neither the server name nor the
     * country and type resolve a composition.
     */
    var docTypeSingle: Boolean = true

    abstract fun docSidesConclusionFrontMissing()
    abstract fun docSidesConclusionBackMissing()
    /**
     * The default ignores `issue` and shows the generic no-document dialog. An override can build
     * side-specific text with `getPhotoIssueMessage`.
     */
    open fun docSidesConclusionBadPhoto(issue: PhotoIssues?) {
        view.showErrorDialog(
            Localization.translation(TranslationKey.DOCUMENT_BADPHOTO_NODOCUMENT),
            Localization.translation(TranslationKey.GLOBAL_SHARED_PLEASERETAKE)
        )
    }

    abstract fun docSidesConclusionOther()
    abstract fun uploadConclusionOk(responseData: DocumentData, bCanProceed: Boolean)
    abstract fun uploadConclusionBackSideMissing(
        responseData: DocumentData,
        bCanProceed: Boolean
    )

    abstract fun uploadConclusionOther()

    /**
     * `bFrontDoc` says whether the response belongs to the front upload. A conclusion string that
     * matches no branch, null included, triggers no hook or dialog, though MRZ saving below still
     * runs.
     */
    protected fun handleConclusion(responseData: DocumentData, bFrontDoc: Boolean) {
        when (responseData.conclusion) {
            // These three conclusions are all handled as a usable document.
            DocumentSidesConclusionEnum.ALL_SIDES_PROVIDED.value,
            DocumentSidesConclusionEnum.OK.value,
            DocumentSidesConclusionEnum.DIFFERENT_DOCUMENTS.value-> { // all ok
                updateComposition(responseData)

                // On failure, `isContainingRequiredFields` has already shown the missing-fields
                // dialog, so only the hook is called here.
                if (checkRequiredFields(responseData)) {
                    proceedWithDoc(responseData, bFrontDoc, true)
                } else {
                    docSidesConclusionOther()
                }
            }
            DocumentSidesConclusionEnum.FRONT_SIDE_MISSING.value -> { // front side missing
                updateComposition(responseData)
                docSidesConclusionFrontMissing()
                // proceeding with doc if we're on the 2nd
                if (!bFrontDoc) {
                    proceedWithDoc(responseData, bFrontDoc, true)
                }
            }
            DocumentSidesConclusionEnum.BACK_SIDE_MISSING.value -> { // back side missing
                updateComposition(responseData)
                docSidesConclusionBackMissing()
                // proceeding with doc if we're on the front first
                if (bFrontDoc) {
                    proceedWithDoc(responseData, bFrontDoc, false)
                }
            }
            DocumentSidesConclusionEnum.UNACCEPTABLE_DOCUMENT_TYPE.value -> {
                docSidesConclusionOther()
                showAcceptableDocumentsError()
            }
            DocumentSidesConclusionEnum.PHOTO_ISSUES.value -> {
                docSidesConclusionBadPhoto(responseData.photoIssues)
            }
            DocumentSidesConclusionEnum.UNKNOWN_SIDES.value -> {
                docSidesConclusionOther()
                view.showErrorDialog(
                    Localization.translation(TranslationKey.DOCUMENT_BADPHOTO_NODOCUMENT),
                    Localization.translation(TranslationKey.GLOBAL_SHARED_PLEASERETAKE)
                )

            }
            DocumentSidesConclusionEnum.EXPIRED.value -> {
                view.showErrorDialog(
                    Localization.translation(TranslationKey.GLOBAL_SHARED_ERROR),
                    Localization.translation(TranslationKey.DOCUMENT_ERRORS_EXPIRED)
                )
            }
            // The minimum age is passed to the format, falling back to 18 when `ageRestrictions`
            // or `min` is null. For example, a min of 21 is formatted into the message.
            DocumentSidesConclusionEnum.TOO_YOUNG.value -> {
                view.showErrorDialog(
                    Localization.translation(TranslationKey.GLOBAL_SHARED_ERROR),
                    Localization.translation(TranslationKey.DOCUMENT_ERRORS_TOOYOUNG).format(
                        responseData.ageRestrictions?.min
                            ?: 18
                    )
                )
            }
            // The same applies to the maximum, with a fallback of 99.
            DocumentSidesConclusionEnum.TOO_OLD.value -> {
                view.showErrorDialog(
                    Localization.translation(TranslationKey.GLOBAL_SHARED_ERROR),
                    Localization.translation(TranslationKey.DOCUMENT_ERRORS_TOOOLD).format(
                        responseData.ageRestrictions?.max
                            ?: 99
                    )
                )
            }
        }

        // This runs for every conclusion, error ones included, whenever extracted data exists.
        // `saveMrz` itself writes nothing unless prefill is required.
        responseData.extractedData?.let { extractedData ->
            saveMrz(extractedData)
        }
    }

    private fun proceedWithDoc(
        responseData: DocumentData,
        bFrontDoc: Boolean,
        bCanProceed: Boolean
    ) {
        // When a front upload may proceed on its own, the stored back id is cleared, so an earlier
        // back id does not stay attached.
        if (bFrontDoc && bCanProceed) {
            documentTypeRepository.backId = null
        }
        val result = checkUploadedDocument(responseData)
        // The conclusion switched on is the one in `AcceptableDocumentsFilter.check`'s result, not
        // the raw server string. It picks which hook runs.
        when ((result as Success<UploadedDocument>).value.conclusion) {
            UploadedDocument.Conclusion.OK -> {
                uploadConclusionOk(responseData, bCanProceed)
            }
            UploadedDocument.Conclusion.BACK_SIDE_MISSING -> {
                uploadConclusionBackSideMissing(responseData, bCanProceed)
            }
            UploadedDocument.Conclusion.UNACCEPTABLE_DOCUMENT_TYPE -> {
                docSidesConclusionOther()
                showAcceptableDocumentsError()
            }
            UploadedDocument.Conclusion.UNACCEPTABLE_COUNTRY -> {
                docSidesConclusionOther()
                showAcceptableCountryError()
            }
            else -> {
                uploadConclusionOther()
            }
        }
    }

    /**
     * Only extracted fields with non-empty content count as received. Example: required
     * [first-name, date-of-birth] with only first-name filled leaves date-of-birth missing, so a
     * dialog is shown and the result is false.
     */
    private fun checkRequiredFields(responseData: DocumentData): Boolean {
        val requiredFields = documentTypeRepository.requiredFields
        val receivedFields = responseData.extractedData?.filter { !it.content.isNullOrEmpty() }
            ?.map { f -> f.fieldType }
        return isContainingRequiredFields(requiredFields, receivedFields)
    }

    private fun isContainingRequiredFields(
        requiredFields: List<String>?,
        receivedFields: List<String?>?
    ): Boolean {
        // With no required fields configured, or no extracted data at all, the check passes.
        if (!requiredFields.isNullOrEmpty() && receivedFields != null) {
            // The message starts with the header and a newline, and each missing field adds one
            // translated line.
            var requiredFieldsList =
                Localization.translation(TranslationKey.DOCUMENT_ERRORS_MISSINGREQUIREDFIELDS) + "\n"
            requiredFields.forEach { requiredField ->
                if (!receivedFields.contains(requiredField)) {
                    requiredFieldsList += FieldTranslationHelper.getTranslatedField(requiredField) + '\n'
                }
            }
            // If the text still equals the bare header, nothing was missing. A required field
            // listed twice and missing appears twice.
            if (requiredFieldsList != Localization.translation(TranslationKey.DOCUMENT_ERRORS_MISSINGREQUIREDFIELDS) + "\n") {
                view.showErrorDialog(
                    Localization.translation(TranslationKey.GLOBAL_SHARED_ERROR),
                    requiredFieldsList
                )
                return false
            }
        }
        return true
    }

    protected fun checkUploadedDocument(
        responseData: DocumentData
    ): Result<UploadedDocument, UploadFileError> {
        // Either file id is null when the response has no `fileIds` or lacks that side.
        val fileIds = UploadedDocument.FileIDs(
            responseData.fileIds?.front,
            responseData.fileIds?.back
        )
        val uploadedDocument = UploadedDocument(
            fileIds,
            UploadedDocument.Conclusion.getConclusion(responseData.conclusion ?: "ok")
                ?: UploadedDocument.Conclusion.OK,
            OCRResult(
                responseData.issuingCountry,
                DocumentType.getDocumentType(responseData.documentType)
            ),
            null
        )
        val filter = AcceptableDocumentsFilter()
        // The upload is judged against both the server-provided and the client-provided
        // acceptable-document settings from `setupRepository`.
        return filter.check(
            uploadedDocument,
            setupRepository.acceptableDocumentsFromServer,
            setupRepository.acceptableDocumentsFromClient
        )
    }

    internal fun getPhotoIssueMessage(photoIssues: PhotoIssues?): String {
        var errorMessage = String.empty

        // Only the first matching branch runs, so front issues win and back issues are reported
        // only when the front list is null or empty.
        when {
            !photoIssues?.front.isNullOrEmpty() -> {
                errorMessage += getPhotoIssueForSide(photoIssues?.front)
            }
            !photoIssues?.back.isNullOrEmpty() -> {
                errorMessage += getPhotoIssueForSide(photoIssues?.back)
            }
        }

        // Falls back to the no-document text when nothing was produced. Example: a single unknown
        // code translates to an empty string, so the fallback is used.
        return if (errorMessage.isEmpty())
            Localization.translation(TranslationKey.DOCUMENT_BADPHOTO_NODOCUMENT)
        else
            errorMessage
    }

    private fun showAcceptableDocumentsError() {
        view.showErrorDialog(
            Localization.translation(TranslationKey.DOCUMENT_ERRORS_UNACCEPTABLEDOCUMENTTYPE),
            String.empty
        )
    }

    private fun showAcceptableCountryError() {
        view.showErrorDialog(
            Localization.translation(TranslationKey.DOCUMENT_ERRORS_UNACCEPTABLECOUNTRY),
            String.empty
        )
    }

    private fun isPrefillRequired(): Boolean = documentTypeRepository.prefillRequired

    /**
     * One issue yields its bare translation. Two or more yield the multiple-issues header followed
     * by each translation and a blank line, so unknown codes there still leave the header.
     */
    private fun getPhotoIssueForSide(side: List<String>?): String {
        var errorMessage = String.empty
        side?.let {
            if (it.size == 1) {
                errorMessage += getTranslateError(it[0])
            } else {
                errorMessage += Localization.translation(TranslationKey.DOCUMENT_ERRORS_MULTIPLEISSUES) + ":\n\n"

                it.forEach { error ->
                    errorMessage += getTranslateError(error) + "\n\n"
                }
            }
        }
        return errorMessage
    }

    /**
     * Prefill is checked for each field. Both "gender" and "sex" map to `SEX`, field types not
     * listed are ignored, and only the name fields pass their mask along.
     */
    protected fun saveMrz(fields: List<Field>) {
        for (field in fields) {
            if (isPrefillRequired()) { //only if prefill enable
                when (field.fieldType) {
                    "nationality" -> {
                        setPrefillField(CategoryType.NATIONALITY, field.content)
                    }
                    "gender" -> {
                        setPrefillField(CategoryType.SEX, field.content)
                    }
                    "sex" -> {
                        setPrefillField(CategoryType.SEX, field.content)
                    }
                    "first-name" -> {
                        setPrefillField(CategoryType.FIRST_NAME, field.content, field.mask)
                    }
                    "last-name" -> {
                        setPrefillField(CategoryType.LAST_NAME, field.content, field.mask)
                    }
                    "personal-number" -> {
                        setPrefillField(CategoryType.PERSONAL_NUMBER, field.content)
                    }
                    "document-number" -> {
                        setPrefillField(CategoryType.DOCUMENT_NUMBER, field.content)
                    }
                    "date-of-expiry" -> {
                        setPrefillField(CategoryType.DATE_OF_EXPIRY, field.content)
                    }
                    "date-of-issue" -> {
                        setPrefillField(CategoryType.DATE_OF_ISSUE, field.content)
                    }
                    "date-of-birth" -> {
                        setPrefillField(CategoryType.DATE_OF_BIRTH, field.content)
                    }
                    "address" -> {
                        setPrefillField(CategoryType.ADDRESS, field.content)
                    }
                }
            }
        }
    }

    /**
     * Walks every page and updates every field of the given category that is still empty. Earlier
     * values are therefore kept: if "gender" and "sex" both arrive, the first one in the list is
     * used. The mask is set only together with a value.
     */
    private fun setPrefillField(type: CategoryType, content: String?, mask: Mask? = null) {
        for (page in formRepository.formFields.values) {
            for (it in page) {
                if (it.category == type) {
                    if (it.value.isEmpty() && content != null) {
                        it.value = content
                        it.mask = mask
                    }
                }
            }
        }
    }

    /**
     * Maps photo-issue codes to localized text. Unrecognized codes produce an empty string.
     */
    private fun getTranslateError(error: String) = when (error) {
        "document-is-close-to-borders" -> {
            Localization.translation(TranslationKey.DOCUMENT_ERRORS_CLOSETOBORDERS)
        }
        "document-border-is-out-of-frame" -> {
            Localization.translation(TranslationKey.DOCUMENT_ERRORS_OUTOFFRAME)
        }
        "dark" -> {
            Localization.translation(TranslationKey.DOCUMENT_ERRORS_DARK)
        }
        "glare" -> {
            Localization.translation(TranslationKey.DOCUMENT_ERRORS_GLARE)
        }
        "blur" -> {
            Localization.translation(TranslationKey.DOCUMENT_ERRORS_BLUR)
        }
        else -> String.empty
    }

    /**
     * A composition named by the server takes priority, and the early return skips deriving one
     * from country and type.
     */
    private fun updateComposition(responseData: DocumentData) {
        // use received composition value if available
        DocumentConverter.getDocumentCompositionByName(responseData.composition)?.let {
            documentTypeRepository.composition = it
            docTypeSingle = (it == DocumentState.SINGLE)
            return
        }
        updateComposition(responseData.issuingCountry, responseData.documentType)
    }

    private fun updateComposition(issuingCountry: String?, documentType: String?) {
        // If either input is null or empty, the repository composition and `docTypeSingle` are
        // left unchanged.
        if (issuingCountry.isNullOrEmpty() || documentType.isNullOrEmpty()) return
        // The short country name is first resolved through `Localization` before the composition
        // is looked up for that country and document type.
        val result = DocumentConverter.getDocumentComposition(
            Localization.getCountryByShortName(issuingCountry),
            documentType
        )
        documentTypeRepository.composition = result
        docTypeSingle = (result == DocumentState.SINGLE)
    }
}
