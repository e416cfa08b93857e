/*
 * The back-side camera screen passes its taps and the system camera's result to a presenter, and
 * the presenter answers through the View methods that show the picture, toggle the preview and
 * blink the flash. The presenter is built from the shared Repositories, so the back photo it
 * stores is what later screens and callers read. In start, every listener is wired first, then
 * presenter.view is set, and only then does onStart run, so whatever onStart tells the view
 * reaches this fragment.
 */
package com.sdk.getidlib.ui.features.photo_document

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import com.sdk.getidlib.R
import com.sdk.getidlib.app.common.objects.TranslationKey
import com.sdk.getidlib.model.data.repository.Repositories
import com.sdk.getidlib.presentation.features.photo_document.BackPhotoDocumentPresenter
import com.sdk.getidlib.presentation.features.photo_document.PhotoDocumentContract

/** The back-side camera screen: the system camera takes the picture, which is previewed before its upload. */
internal class PhotoDocumentFragment :
    BasePhotoFragment(R.layout.fragment_photo_document, Manifest.permission.CAMERA), PhotoDocumentContract.View {

    /**
     * Created on first access. Its photo, document type, form and setup state are the Repositories
     * singletons, so they outlive this screen and are shared with the rest of the flow.
     */
    private val presenter: PhotoDocumentContract.Presenter by lazy {
        with(Repositories) { BackPhotoDocumentPresenter(photo, documentType, form, setup) }
    }

    override fun isRTL() = presenter.isRTL()

    override fun permissionDenied() = presenter.permissionDenied()

    override fun onClickToGoSettings() = presenter.onClickToGoSettings()

    override fun start(view: View) {
        show(R.id.shape_switch, presenter.isSwitchShapeAllowed())
        // The switched shape is the taller frame of a passport's page.
        setText(R.id.shape_switch, TranslationKey.DOCUMENT_SHARED_SWITCHSHAPE)
        // Checking stretches only the frame outline vertically around its pivot, so a 200 px tall
        // frame shows 280 px tall, and unchecking sets it back to 1. The camera intent carries no
        // frame data.
        view.findViewById<Switch>(R.id.shape_switch).setOnCheckedChangeListener { _, checked ->
            view.findViewById<View>(R.id.frame).scaleY = if (checked) 1.4f else 1f
        }
        setText(R.id.capture, TranslationKey.DOCUMENT_SHARED_TAKEPHOTO).setOnClickListener { presenter.onCaptureClicked() }
        setText(R.id.retake, TranslationKey.DOCUMENT_SHARED_RETAKE).setOnClickListener { presenter.onRetakeClicked() }
        // Taps while an upload is still running are dropped, so repeated taps on agree do not
        // start a second upload.
        view.findViewById<View>(R.id.agree).setOnClickListener {
            if (!presenter.isRequestInProgress()) presenter.onUsePhotoClicked()
        }
        presenter.view = this
        presenter.onStart()
    }

    /**
     * Without an output Uri, the system camera returns only a small bitmap in the "data" extra.
     * The request code 0 is never checked when the result comes back.
     */
    override fun takePicture() = startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0)

    /** The system camera hands back its picture in the "data" extra; a cancelled capture, none. */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val image = if (resultCode == Activity.RESULT_OK) data?.getParcelableExtra<Bitmap>("data") else null
        presenter.onPictureTaken(image, activity)
    }

    override fun showPreviewPicture(image: Bitmap) = view.findViewById<ImageView>(R.id.preview).setImageBitmap(image)

    override fun changePreviewVisibility(visibility: Boolean) = show(R.id.preview_layout, visibility)

    override fun blink() {
        // The flash is made fully opaque at once and then fades with the default animation
        // duration, which is why alpha reads 1 right after a capture tap.
        view.findViewById<View>(R.id.flash).apply { alpha = 1f }.animate().alpha(0f)
    }
}
