/*
 * Builds the guideline screen for the first side of a two-part document. The picture, rules and
 * title are each picked from the presenter's composition. The presenter is created lazily on first
 * use, and agreeing is passed straight to it.
 */
package com.sdk.getidlib.ui.features.guideline

import com.sdk.getidlib.app.common.objects.Localization
import com.sdk.getidlib.app.common.objects.TranslationKey
import com.sdk.getidlib.presentation.features.guidelines.BaseGuidelineContract
import com.sdk.getidlib.presentation.features.photo_document.DocumentState

internal class FrontGuidelineFragment : BaseGuidelineFragment() {

    override val presenter: BaseGuidelineContract.Presenter by lazy { createPresenter() }

    /**
     * Maps the composition to an SVG asset name. For example, BOOKLET gives
     * booklet-front-mobile.svg, and TOP_BOTTOM gives passport-mobile.svg.
     */
    override fun getSvg(): String = when (presenter.composition) {
        DocumentState.FRONT_BACK -> "id-card-front-mobile.svg"
        DocumentState.BOOKLET -> "booklet-front-mobile.svg"
        DocumentState.TOP_BOTTOM -> "passport-mobile.svg"
        else -> {
            // Any composition other than the three two-part ones falls back to the ID-card front
            // image.
            AssertionError("FrontGuideline for single composition")
            "id-card-front-mobile.svg"
        }
    }

    /**
     * The same four translated rules are listed in this order for every composition.
     */
    override fun getRules(): List<String> = listOf(
        Localization.translation(TranslationKey.DOCUMENT_RULES_AVOIDGLARE),
        Localization.translation(TranslationKey.DOCUMENT_RULES_CORNERSVISIBLE),
        Localization.translation(TranslationKey.DOCUMENT_RULES_DONOTCOVERDATA),
        Localization.translation(TranslationKey.DOCUMENT_RULES_INFOCUS)
    )

    /**
     * FRONT_BACK and BOOKLET share the front header. TOP_BOTTOM gets the bottom-page header, so
     * this first step shows the passport's bottom page.
     */
    override fun getTitle(): String= when (presenter.composition) {
        DocumentState.FRONT_BACK,
        DocumentState.BOOKLET ->
            Localization.translation(TranslationKey.DOCUMENT_SHARED_FRONTHEADER_MOBILE)
        DocumentState.TOP_BOTTOM ->
            Localization.translation(TranslationKey.DOCUMENT_SHARED_BOTTOMPAGEHEADER_MOBILE)
        else -> {
            AssertionError("FrontGuideline for single composition")
            // Other compositions reuse the front header.
            Localization.translation(TranslationKey.DOCUMENT_SHARED_FRONTHEADER_MOBILE)
        }
    }

    /**
     * Passes the agree action to the presenter unchanged.
     */
    override fun clickAgree() {
        presenter.clickAgree()
    }
}
