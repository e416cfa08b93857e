/*
 * Drives the back-side document capture step. It restores a back image saved earlier, titles the
 * toolbar by document composition, uploads the document on confirmation and routes the server's
 * answer to a retake or onward. Captured bitmaps are scaled and written to a file held in the
 * photo repository, which the constructor reads back. The conclusion callbacks inherited from the
 * analyzer base choose between clearing that image and proceeding with onClickAgree.
 */
package com.sdk.getidlib.presentation.features.photo_document

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sdk.getidlib.app.common.objects.Localization
import com.sdk.getidlib.app.common.objects.Screens
import com.sdk.getidlib.app.common.objects.TranslationKey
import com.sdk.getidlib.app.utils.FileEncodeUtils
import com.sdk.getidlib.model.data.repository.document_type.DocumentTypeRepository
import com.sdk.getidlib.model.data.repository.form.FormRepository
import com.sdk.getidlib.model.data.repository.photo.PhotoRepository
import com.sdk.getidlib.model.data.repository.setup.SetupRepository
import com.sdk.getidlib.model.entity.documents.DocumentData
import java.net.HttpURLConnection

class BackPhotoDocumentPresenter(
    repository: PhotoRepository,
    documentTypeRepository: DocumentTypeRepository,
    formRepository: FormRepository,
    setupRepository: SetupRepository
) : BasePhotoDocumentPresenter(
    repository,
    documentTypeRepository,
    formRepository,
    setupRepository
) {
    override var flowScreen: String? = Screens.BackPhotoDocument.screenKey

    override var eventScreenName: String? = "back"

    private var imageBackSide: Bitmap? = null

    private var isRequestInProgress: Boolean = false

    /**
     * Reloads a back image already saved in the repository, so a recreated presenter can show it
     * again in onStart.
     */
    init {
        imageBackSide = BitmapFactory.decodeFile(repository.backDocumentMedia?.path)
    }

    override fun onStart() {
        super.onStart()
        imageBackSide?.let { showPreview(it) }
        // The when has no else branch, so it must list every DocumentState; booklets reuse the
        // back-side header.
        val documentSharedStepCaptionKey = when(documentTypeRepository.composition) {
            DocumentState.SINGLE -> TranslationKey.DOCUMENT_SHARED_SINGLEHEADER_MOBILE
            DocumentState.FRONT_BACK -> TranslationKey.DOCUMENT_SHARED_BACKHEADER_MOBILE
            DocumentState.TOP_BOTTOM -> TranslationKey.DOCUMENT_SHARED_TOPPAGEHEADER_MOBILE
            DocumentState.BOOKLET -> TranslationKey.DOCUMENT_SHARED_BACKHEADER_MOBILE
        }
        view.changeTitleToolbar(Localization.translation(documentSharedStepCaptionKey))
        // Throws if eventScreenName was set to null.
        eventsRepository.sendStatusOpenedScreen(eventScreenName!!) { showDialogEaAlreadyExists() }
    }

    /**
     * Clears both the bitmap and the stored media, so neither onStart nor a recreated presenter
     * shows the rejected image.
     */
    override fun onRetakeClicked() {
        imageBackSide = null
        repository.onUpdateBackDocumentMedia(null)
        view.changePreviewVisibility(false)
    }

    override fun onUsePhotoClicked() {
        view.showLoading()
        // Reported through isRequestInProgress() while the upload runs, and reset in the callback
        // whatever the outcome.
        isRequestInProgress = true
        doRequest(withConclusion = true, request = { documentTypeRepository.sendDocument() }) {
            // Any 2xx code, such as 201, goes to handleConclusion, and 400 discards the image
            // before asking for a retake. A null response falls to the else branch.
            when (it?.responseCode) {
                in 200..299 -> handleConclusion(it!!, false)
                HttpURLConnection.HTTP_BAD_REQUEST -> {
                    onRetakeClicked()
                    view.showErrorDialog(
                        Localization.translation(TranslationKey.ERRORS_SHARED_BADREQUEST),
                        Localization.translation(TranslationKey.GLOBAL_SHARED_PLEASERETAKE)
                    )
                }
                else -> view.showError("Oops: Something else went wrong")
            }
            view.hideLoading()
            isRequestInProgress = false
        }
    }

    override fun docSidesConclusionFrontMissing() {
    }

    /**
     * Tells the user the back side was not found, then discards the captured image so a new one
     * can be taken.
     */
    override fun docSidesConclusionBackMissing() {
        view.showErrorDialog(Localization.translation(TranslationKey.DOCUMENT_ERRORS_MISSINGBACKSIDE), Localization.translation(TranslationKey.GLOBAL_SHARED_PLEASERETAKE))
        onRetakeClicked()
    }

    override fun docSidesConclusionOther() {
        onRetakeClicked()
    }

    /**
     * Keeps both file ids returned by the upload in the document type repository before moving on
     * to the next step.
     */
    override fun uploadConclusionOk(responseData: DocumentData, bCanProceed: Boolean) {
        documentTypeRepository.frontId = responseData.fileIds?.front
        documentTypeRepository.backId = responseData.fileIds?.back
        onClickAgree()
    }

    override fun uploadConclusionBackSideMissing(responseData: DocumentData, bCanProceed: Boolean) {
        onRetakeClicked()
    }

    override fun uploadConclusionOther() {
        onRetakeClicked()
    }

    override fun isRequestInProgress() = isRequestInProgress




    /**
     * Stores the scaled image, not the original, in a file under the app's files directory and
     * registers it as back-side media, which init decodes later.
     */
    override fun saveImage(image: Bitmap, context: Context) {
        imageBackSide = FileEncodeUtils().scaleDocumentImage(image)
        imageBackSide?.let {
            val imageFile = FileEncodeUtils().getImageFile(
                context.filesDir.absolutePath + "document_image_back",
                it
            )
            repository.onUpdateBackDocumentMedia(imageFile)
        }
    }
}
