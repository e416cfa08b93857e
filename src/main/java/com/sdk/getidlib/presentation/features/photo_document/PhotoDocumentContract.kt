/*
 * Declares the view/presenter contract for a screen that captures a document photo. The view
 * reports camera, permission and button events to the presenter. The presenter drives the view
 * back through preview, visibility, settings, capture and blink calls.
 */
package com.sdk.getidlib.presentation.features.photo_document

import android.content.Context
import android.graphics.Bitmap

import com.sdk.getidlib.presentation.global.BaseContract

interface PhotoDocumentContract {
    interface View : BaseContract.View {
        fun showPreviewPicture(image: Bitmap)
        fun changeCameraPermissionLayoutVisibility(visibility: Boolean)
        fun changePreviewVisibility(visibility: Boolean)
        fun openAppSettings()
        fun takePicture()
        fun blink()
    }

    interface Presenter : BaseContract.Presenter<View> {
        /**
         * The bitmap is nullable, so implementations must cope with a capture that yielded no
         * image.
         */
        fun onPictureTaken(image: Bitmap?, context: Context)
        fun permissionDenied()
        fun onClickToGoSettings()
        fun onCaptureClicked()
        fun onRetakeClicked()
        fun onUsePhotoClicked()
        fun isRequestInProgress(): Boolean
        fun isRTL(): Boolean
        fun isSwitchShapeAllowed(): Boolean
    }
}
