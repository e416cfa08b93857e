/*
 * Shrinks a document photo to a bounded size, and writes a bitmap to a JPEG file at quality 90.
 */
package com.sdk.getidlib.app.utils

import android.graphics.Bitmap
import java.io.File

class FileEncodeUtils {
    /** The image scaled down so that its longer side is at most MAX_SIDE; a smaller one as it is. */
    fun scaleDocumentImage(image: Bitmap): Bitmap? {
        // Example: a 4000 by 3000 image gives a scale of 0.4 and becomes 1600 by 1200. A scale of
        // 1 or more means the image already fits.
        val scale = MAX_SIDE.toFloat() / maxOf(image.width, image.height)
        if (scale >= 1) return image
        return Bitmap.createScaledBitmap(image, (image.width * scale).toInt(), (image.height * scale).toInt(), true)
    }

    /** Writes the image as JPEG to [path] and returns that file. */
    fun getImageFile(path: String, image: Bitmap) =
        File(path).apply { outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, 90, it) } }

    companion object {
        const val MAX_SIDE = 1600
    }
}
