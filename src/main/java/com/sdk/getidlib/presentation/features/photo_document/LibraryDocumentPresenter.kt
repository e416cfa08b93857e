/*
 * Handles document photos picked from the gallery. It restores previously stored front and back
 * images from the photo repository and shows their previews. It scales and persists newly picked
 * images, uploads the document, and reacts to the server's per-side conclusions. The superclass
 * supplies docTypeSingle, doRequest, handleConclusion and the repositories, and this class
 * overrides its conclusion callbacks. The shared state is imageFrontSide and imageBackSide, which
 * decide whether accept can be enabled, plus requestSend, which keeps a second upload from
 * starting while one is pending. view is lateinit, so it must be assigned before onStart or any
 * other call.
 */
package com.sdk.getidlib.presentation.features.photo_document

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.sdk.getidlib.app.common.objects.Localization
import com.sdk.getidlib.app.common.objects.Screens
import com.sdk.getidlib.app.common.objects.TranslationKey
import com.sdk.getidlib.app.utils.FileEncodeUtils
import com.sdk.getidlib.helpers.empty
import com.sdk.getidlib.model.data.repository.document_type.DocumentTypeRepository
import com.sdk.getidlib.model.data.repository.form.FormRepository
import com.sdk.getidlib.model.data.repository.photo.PhotoRepository
import com.sdk.getidlib.model.data.repository.setup.SetupRepository
import com.sdk.getidlib.model.entity.documents.DocumentData
import com.sdk.getidlib.model.entity.documents.PhotoIssues
import com.sdk.getidlib.model.entity.events.GetIDError
import com.sdk.getidlib.ui.common.ActionBarMode
import com.sdk.getidlib.ui.features.photo_document.ImageType
import java.net.HttpURLConnection

class LibraryDocumentPresenter(
    private val repository: PhotoRepository,
    documentTypeRepository: DocumentTypeRepository,
    formRepository: FormRepository,
    setupRepository: SetupRepository
) :
    PhotoDocumentAnalyzerPresenter<LibraryPhotoDocumentContract.View>(
        documentTypeRepository,
        formRepository,
        setupRepository
    ),
    LibraryPhotoDocumentContract.Presenter {

    override lateinit var view: LibraryPhotoDocumentContract.View
    override var flowScreen: String? = Screens.LibraryPhotoDocument.screenKey
    override var formTitleScreen: String? = null
    override var eventScreenName: String? = "document-from-gallery"

    private var context: Context? = null
    /**
     * Decoded once at construction from the stored media path, so the accept rule already sees
     * earlier picks. It stays null when no stored image can be decoded.
     */
    private var imageFrontSide: Bitmap? = BitmapFactory.decodeFile(repository.frontDocumentMedia?.path)
    private var imageBackSide: Bitmap? = BitmapFactory.decodeFile(repository.backDocumentMedia?.path)

    /** Flag that shows if request is in progress or not  */
    private var requestSend = false

    /**
     * initStateButtonAgree passes false, so accept ends up enabled only if the images decoded at
     * construction already satisfy the document composition.
     */
    override fun onStart() {
        updateCurrentFlowScreen()
        initStateButtonAgree()
        initAgreeButtonTitle()
        view.changeToolbarMode(ActionBarMode.BACK)
        checkDocumentPhotoState()
        changeToolbarTitle()
        // The back preview appears only when back media was stored. The previews are decoded from
        // disk again on every start rather than taken from the cached fields.
        if (repository.backDocumentMedia != null) {
            view.setDocState(documentTypeRepository.composition)
            val bmBack = BitmapFactory.decodeFile(repository.backDocumentMedia?.path)
            if (bmBack != null) {
                view.showBackPreview(bmBack)
            }
        }
        val bmFront = BitmapFactory.decodeFile(repository.frontDocumentMedia?.path)
        if (bmFront != null) {
            view.showFrontPreview(bmFront, docTypeSingle)
        }
        documentTypeRepository.isFromGallery(true)
        sendEventOpenedScreen()
    }


    /**
     * Method that is called when permission was denied
     */
    override fun permissionDenied() {
        view.changeCameraPermissionLayoutVisibility(true)
    }

    /**
     * Method that is called when user pressed the button to settings
     */
    override fun onClickToGoSettings() {
        view.openAppSettings()
        eventsRepository.verificationFlowFail(GetIDError.DENY_PERMISSION)
        view.finish()
    }

    override fun initStateButtonAgree() = changeAcceptButtonState(false)

    /**
     * A true argument always enables the button. Otherwise the images decide: for a single-sided
     * document with a front image the result is true, while a two-sided document with only a front
     * image gives false.
     */
    override fun changeAcceptButtonState(acceptButtonEnabled: Boolean) {
        val buttonEnabled: Boolean = if (acceptButtonEnabled) acceptButtonEnabled else {
            when {
                docTypeSingle && imageFrontSide != null -> true
                imageFrontSide != null && imageBackSide != null -> true
                else -> false
            }
        }
        view.changeAcceptButtonState(buttonEnabled)
    }

    private fun clearImageSideState() {
        imageFrontSide = null
        imageBackSide = null
    }

    private fun checkDocumentPhotoState() {
        view.setDocState(documentTypeRepository.composition)
    }

    private fun changeToolbarTitle() {
        view.changeTitleToolbar(Localization.translation(TranslationKey.DOCUMENT_SHARED_DOCUMENTPHOTO))
    }

    private fun sendEventOpenedScreen() {
        // Replaces the initial "document-from-gallery" name with a per-side name before reporting
        // the opened screen.
        eventScreenName = if (docTypeSingle) "front-or-single" else "front"
        eventsRepository.sendStatusOpenedScreen(eventScreenName!!) { showDialogEaAlreadyExists() }
    }

    override fun saveImage(
        image: Bitmap,
        requireContext: Context,
        imageType: ImageType
    ) {
        when (imageType) {
            // SINGLE is stored exactly like FRONT. The scaled bitmap is written to a file and
            // handed to the repository only when scaling returns non-null.
            ImageType.FRONT, ImageType.SINGLE -> {
                imageFrontSide = FileEncodeUtils().scaleDocumentImage(image)
                imageFrontSide?.let {
                    val imageFile = FileEncodeUtils().getImageFile(
                        requireContext.filesDir.absolutePath + "document_image_front",
                        it
                    )
                    repository.onUpdateFrontDocumentMedia(imageFile)
                }
            }
            ImageType.BACK -> {
                imageBackSide = FileEncodeUtils().scaleDocumentImage(image)
                imageBackSide?.let {
                    val imageFile = FileEncodeUtils().getImageFile(
                        requireContext.filesDir.absolutePath + "document_image_back",
                        it
                    )
                    repository.onUpdateBackDocumentMedia(imageFile)
                }
            }
        }

        // Kept so that docSidesConclusionFrontMissing can later write the back image into the same
        // files directory.
        context = requireContext
        view.showLoading()
        // send file, we need to put image in the server
        if (!requestSend) {
            requestSend = true
            view.changeAcceptButtonState(false)
            doRequest(
                true,
                { documentTypeRepository.sendDocument() },
                { data: DocumentData? ->
                    requestSend = false
                    // A null data object fails both checks, so only the loading indicator is
                    // hidden. For example, 201 goes to handleConclusion, 400 asks the user to
                    // retake, and 500 just hides loading.
                    if (data?.responseCode in 200..299) {
                        handleConclusion(data!!, true)
                    } else if (data?.responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        view.showErrorDialog(
                            Localization.translation(TranslationKey.ERRORS_SHARED_BADREQUEST),
                            Localization.translation(TranslationKey.GLOBAL_SHARED_PLEASERETAKE)
                        )
                    }
                    view.hideLoading()
                }
            )
        }
    }

    /**
     * The error appears only for a two-sided document whose front was set. A TOP_BOTTOM
     * composition names the bottom page instead of the front side. Afterwards the front preview is
     * cleared and the back image is re-scaled, re-saved and kept as the only side.
     */
    override fun docSidesConclusionFrontMissing() {
        checkDocumentPhotoState()
        if (!docTypeSingle && imageFrontSide != null) {
            if (documentTypeRepository.composition != DocumentState.TOP_BOTTOM) {
                view.showErrorDialog(
                    Localization.translation(TranslationKey.GLOBAL_SHARED_ERROR),
                    Localization.translation(TranslationKey.DOCUMENT_ERRORS_MISSINGFRONTSIDE)
                )
            } else {
                view.showErrorDialog(
                    Localization.translation(TranslationKey.GLOBAL_SHARED_ERROR),
                    Localization.translation(TranslationKey.DOCUMENT_ERRORS_MISSINGBOTTOMPAGE)
                )
            }
        }
        view.clearPreview(true)
        if (imageBackSide != null) {
            imageBackSide = FileEncodeUtils().scaleDocumentImage(imageBackSide!!)
            imageBackSide?.let {
                val imageFile = FileEncodeUtils().getImageFile(
                    context?.filesDir?.absolutePath.toString() + "document_image_back",
                    it
                )
                repository.onUpdateBackDocumentMedia(imageFile)
            }
            // Clears the front and keeps the back, so the re-evaluated accept button is disabled,
            // because the front is now null.
            photoSideMissing(true, imageBackSide!!)
            view.showBackPreview(imageBackSide!!)
        }
    }

    /**
     * This requires imageFrontSide to be set, because the !! below throws otherwise. A TOP_BOTTOM
     * composition reports a missing top page.
     */
    override fun docSidesConclusionBackMissing() {
        checkDocumentPhotoState()
        if (!docTypeSingle && imageBackSide != null) {
            if (documentTypeRepository.composition != DocumentState.TOP_BOTTOM) {
                view.showErrorDialog(
                    Localization.translation(TranslationKey.GLOBAL_SHARED_ERROR),
                    Localization.translation(TranslationKey.DOCUMENT_ERRORS_MISSINGBACKSIDE)
                )
            } else {
                view.showErrorDialog(
                    Localization.translation(TranslationKey.GLOBAL_SHARED_ERROR),
                    Localization.translation(TranslationKey.DOCUMENT_ERRORS_MISSINGTOPPAGE)
                )
            }
        }
        view.showFrontPreview(imageFrontSide!!, false)
        // The front is kept and the back is dropped. Accept then stays enabled only for a
        // single-sided document.
        photoSideMissing(false, imageFrontSide!!)
    }

    override fun docSidesConclusionBadPhoto(issue: PhotoIssues?) {
        view.showErrorDialog(getPhotoIssueMessage(issue), String.empty)
    }

    override fun docSidesConclusionOther() {}
    override fun uploadConclusionOk(
        responseData: DocumentData,
        bCanProceed: Boolean
    ) {
        // The front id is always overwritten when fileIds are present. The back id is replaced
        // only when the server returns one, so an earlier back id survives a front-only response.
        responseData.fileIds?.let { fileIds ->
            documentTypeRepository.frontId = fileIds.front
            fileIds.back?.let {
                documentTypeRepository.backId = it
            }
        }
        // bCanProceed set to true enables accept even when the cached images would not.
        changeAcceptButtonState(bCanProceed)
    }


    override fun uploadConclusionBackSideMissing(
        responseData: DocumentData,
        bCanProceed: Boolean
    ) {
    }

    override fun uploadConclusionOther() {}


    /**
     * Lets the view check whether an upload is still pending before it starts another save.
     */
    override fun isRequestInProgress(): Boolean = requestSend

    override fun isRTL(): Boolean = documentTypeRepository.getIsRTL()

    /**
     * Updates image state
     * @param isFrontMissing :  if front image is missing
     * @param image :           an image itself
     */
    private fun photoSideMissing(isFrontMissing: Boolean, image: Bitmap) {
        // Both sides must be cleared before the surviving image is assigned. Clearing afterwards
        // would drop the kept side too.
        clearImageSideState()
        if (isFrontMissing) imageBackSide = image else imageFrontSide = image
        changeAcceptButtonState(false)
    }
}
