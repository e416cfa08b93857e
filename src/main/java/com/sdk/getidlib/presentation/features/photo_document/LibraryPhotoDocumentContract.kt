package com.sdk.getidlib.presentation.features.photo_document

import android.content.Context
import android.graphics.Bitmap

import com.sdk.getidlib.presentation.global.BaseContract
import com.sdk.getidlib.ui.features.photo_document.ImageType

/**
 * Interface that represents MVP contract for uploading document
 */
interface LibraryPhotoDocumentContract {
    /**
     * Base interface for view
     */
    interface View : BaseContract.View {

        /**
         * Changes whether camera permission denied layout visibility
         * @param visibility :  if visibility is needed
         */
        fun changeCameraPermissionLayoutVisibility(visibility: Boolean)

        /**
         * Opens application settings
         */
        fun openAppSettings()

        /**
         * Change document composition
         * @param docType : document composition
         */
        fun setDocState(docType: DocumentState)

        /**
         * Handles change accept button state
         * @param acceptButtonEnabled : if accept button is enabled
         */
        fun changeAcceptButtonState(acceptButtonEnabled: Boolean)

        /**
         * Updates preview of the front image.
         * @param bitmap        :   [Bitmap] representation of photo
         * @param isSingleImage :   [Boolean] which informs if document is single - sided.
         */
        fun showFrontPreview(bitmap: Bitmap, isSingleImage: Boolean)

        /**
         * Updates preview of the back image.
         * @param bitmap :  [Bitmap] representation of photo
         */
        fun showBackPreview(bitmap: Bitmap)

        /**
         * Clears image preview (true for front, false for back)
         * @param isFrontPreview :  if need to clear front preview (true) or back preview (false)
         */
        fun clearPreview(isFrontPreview: Boolean)
    }

    /**
     * Interface that represents presenter
     */
    interface Presenter : BaseContract.Presenter<View> {
        /**
         * Notify presenter that permission was denied
         */
        fun permissionDenied()

        /**
         * Handle what to do when user pressed on settings button opening
         */
        fun onClickToGoSettings()

        /**
         * Handle change accept button state
         * @param acceptButtonEnabled :    [Boolean] which informs if the accept button should be enabled or not.
         */
        fun changeAcceptButtonState(acceptButtonEnabled: Boolean)

        /**
         * Saves the image and sends the document
         * @param image :               image to save
         * @param requireContext :      [Context] used to locate the files directory
         * @param imageType :           Image type to determine the click source
         */
        fun saveImage(
            image: Bitmap,
            requireContext: Context,
            imageType: ImageType
        )

        /**
         * Check if request is in progress
         * @return  whether request in progress
         */
        fun isRequestInProgress(): Boolean

        /**
         * If RTL layout is used
         */
        fun isRTL(): Boolean
    }
}
