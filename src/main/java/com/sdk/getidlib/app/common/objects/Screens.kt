/*
 * Maps each screen key that a flow may name to the constructor of the fragment that shows it. The
 * key is the constant's name, so flow entries must match these names exactly for Screens.valueOf
 * to find them.
 */
package com.sdk.getidlib.app.common.objects

import android.app.Fragment
import com.sdk.getidlib.ui.features.guideline.BackGuidelineFragment
import com.sdk.getidlib.ui.features.guideline.FrontGuidelineFragment
import com.sdk.getidlib.ui.features.photo_document.LibraryPhotoDocumentFragment
import com.sdk.getidlib.ui.features.photo_document.PhotoDocumentFragment

/** The screens that a flow can name, by their key, with the fragment that shows each. */
enum class Screens(val create: () -> Fragment) {
    FrontGuideline(::FrontGuidelineFragment),
    BackGuideline(::BackGuidelineFragment),
    BackPhotoDocument(::PhotoDocumentFragment),
    LibraryPhotoDocument(::LibraryPhotoDocumentFragment);

    val screenKey get() = name
}
