/*
 * Lets the user pick document images from the gallery. start binds the choose buttons and the
 * agree button, and starts a LibraryDocumentPresenter built from the shared repositories. Each
 * pick opens the system picker with the side's ordinal as the request code. onActivityResult then
 * decodes the chosen image and hands it to the presenter along with that side. The presenter calls
 * back to set the composition, enable agree, and show or clear the previews.
 */
package com.sdk.getidlib.ui.features.photo_document

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import com.sdk.getidlib.R
import com.sdk.getidlib.app.common.objects.TranslationKey
import com.sdk.getidlib.model.data.repository.Repositories
import com.sdk.getidlib.presentation.features.photo_document.DocumentState
import com.sdk.getidlib.presentation.features.photo_document.LibraryDocumentPresenter
import com.sdk.getidlib.presentation.features.photo_document.LibraryPhotoDocumentContract

/** The gallery screen: the system picker gives the image of each side, which is uploaded at once. */
internal class LibraryPhotoDocumentFragment :
    BasePhotoFragment(R.layout.fragment_library_photo_document, Manifest.permission.READ_MEDIA_IMAGES),
    LibraryPhotoDocumentContract.View {

    /**
     * Created on first use, which is the isRTL call in onViewCreated, so the repositories must
     * already be loaded by then.
     */
    private val presenter by lazy {
        with(Repositories) { LibraryDocumentPresenter(photo, documentType, form, setup) }
    }
    /**
     * SINGLE until the presenter sets the composition. It decides whether the front button picks
     * FRONT or SINGLE.
     */
    private var docState = DocumentState.SINGLE

    override fun isRTL() = presenter.isRTL()

    override fun permissionDenied() = presenter.permissionDenied()

    override fun onClickToGoSettings() = presenter.onClickToGoSettings()

    override fun start(view: View) {
        setText(R.id.choose_front, TranslationKey.DOCUMENT_SHARED_CHOOSEFRONT)
            .setOnClickListener { pick(if (docState == DocumentState.SINGLE) ImageType.SINGLE else ImageType.FRONT) }
        setText(R.id.choose_back, TranslationKey.DOCUMENT_SHARED_CHOOSEBACK).setOnClickListener { pick(ImageType.BACK) }
        view.findViewById<View>(R.id.agree).setOnClickListener { presenter.onClickAgree() }
        presenter.view = this
        presenter.onStart()
    }

    /** Opens the system picker; its answer comes back with the side as the request code. */
    private fun pick(imageType: ImageType) {
        // Picks are ignored while the presenter has a request in flight.
        if (presenter.isRequestInProgress()) return
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), imageType.ordinal)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // A cancelled picker, or an answer without a URI, changes nothing. An image that cannot be
        // decoded is dropped below.
        if (resultCode != Activity.RESULT_OK || uri == null) return
        val image = activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
        // Example: a BACK pick used request code 1, so entries[1] gives BACK again.
        presenter.saveImage(image, activity, ImageType.entries[requestCode])
    }

    override fun setDocState(docType: DocumentState) {
        docState = docType
        // A single-sided document hides the back chooser and its preview.
        show(R.id.choose_back, docType != DocumentState.SINGLE)
        show(R.id.back_preview, docType != DocumentState.SINGLE)
    }

    override fun changeAcceptButtonState(acceptButtonEnabled: Boolean) = changeAgreeButtonState(acceptButtonEnabled)

    override fun showFrontPreview(bitmap: Bitmap, isSingleImage: Boolean) = preview(R.id.front_preview, bitmap)

    override fun showBackPreview(bitmap: Bitmap) = preview(R.id.back_preview, bitmap)

    override fun clearPreview(isFrontPreview: Boolean) =
        preview(if (isFrontPreview) R.id.front_preview else R.id.back_preview, null)

    private fun preview(id: Int, bitmap: Bitmap?) = view.findViewById<ImageView>(id).setImageBitmap(bitmap)
}
