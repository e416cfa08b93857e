/*
 * Base presenter for document photo screens. On start it prepares the flow position and buttons,
 * and it runs the capture sequence from shutter to preview. It also handles denied camera
 * permission and can insert back-side screens into the active flow. Subclasses supply saveImage to
 * persist each captured bitmap.
 */
package com.sdk.getidlib.presentation.features.photo_document

import android.content.Context
import android.graphics.Bitmap
import com.sdk.getidlib.app.common.objects.Screens
import com.sdk.getidlib.model.app.navigation.ScreenFlowItem
import com.sdk.getidlib.model.data.repository.document_type.DocumentTypeRepository
import com.sdk.getidlib.model.data.repository.form.FormRepository
import com.sdk.getidlib.model.data.repository.photo.PhotoRepository
import com.sdk.getidlib.model.data.repository.setup.SetupRepository
import com.sdk.getidlib.model.entity.events.GetIDError
import com.sdk.getidlib.ui.common.ActionBarMode

abstract class BasePhotoDocumentPresenter(
    val repository: PhotoRepository,
    documentTypeRepository: DocumentTypeRepository,
    formRepository: FormRepository,
    setupRepository: SetupRepository
) : PhotoDocumentAnalyzerPresenter<PhotoDocumentContract.View>(
    documentTypeRepository,
    formRepository,
    setupRepository
), PhotoDocumentContract.Presenter{

    override lateinit var view: PhotoDocumentContract.View

    override var formTitleScreen: String? = null

    /**
     * Subclasses reach this through super.onStart() before doing their own title and preview work.
     */
    override fun onStart() {
        updateCurrentFlowScreen()
        initStateButtonAgree()
        initAgreeButtonTitle()
        view.changeToolbarMode(ActionBarMode.BACK)
    }

    /**
     * Loading was shown by onCaptureClicked. It is hidden even when the camera returned no image,
     * and nothing is saved in that case.
     */
    override fun onPictureTaken(image: Bitmap?, context: Context) {
        if (image != null) {
            saveImage(image, context)
            showPreview(image)
        }
        view.hideLoading()
    }

    override fun permissionDenied() {
        view.changeCameraPermissionLayoutVisibility(true)
    }

    /**
     * Going to settings ends the verification: the failure is reported as a denied permission and
     * the screen finishes.
     */
    override fun onClickToGoSettings() {
        view.openAppSettings()
        eventsRepository.verificationFlowFail(
            GetIDError.DENY_PERMISSION
        )
        view.finish()
    }

    override fun onCaptureClicked() {
        view.showLoading()
        view.takePicture()
        view.blink()
    }

    override fun isRTL() = documentTypeRepository.getIsRTL()

    /**
     * Shape switching is allowed unless the repository names a default frame shape other than
     * "switchable".
     */
    override fun isSwitchShapeAllowed() = (
            (documentTypeRepository.defaultFrameShape == null)
                    || (documentTypeRepository.defaultFrameShape == "switchable")
            )

    abstract fun saveImage(image: Bitmap, context: Context)

    protected fun showPreview(image: Bitmap): PhotoDocumentContract.View = view.apply {
        changePreviewVisibility(true)
        showPreviewPicture(image)
    }


    /**
     * Both items are inserted at the same indexNextScreen, so the guideline ends up first. With
     * flow [A, B] and index 1, the result is [A, BackGuideline, BackPhoto, B].
     */
    protected fun goToBackDocumentPhoto() {
        view.changePreviewVisibility(false)

        addFlowItem(Screens.BackPhotoDocument.screenKey)
        if (documentTypeRepository.isShowGuideline) addFlowItem(Screens.BackGuideline.screenKey)

        navigateToNextFlowScreen()
    }

    private fun addFlowItem(flowItemKey: String) {
        val item = ScreenFlowItem(flowItemKey, true)
        // Requires activeFlows to be a MutableList at runtime. An equal item already present is
        // not added twice.
        val items = flowRepository.activeFlows as MutableList<ScreenFlowItem>
        if (!items.contains(item)) items.add(flowRepository.indexNextScreen, item)
        flowRepository.onUpdateFlows(items)
    }

}
