/*
 * Guideline screen contract: the view adds nothing to the base view, while the presenter recolors
 * SVG text, handles agreement and reports RTL layout and document composition.
 */
package com.sdk.getidlib.presentation.features.guidelines

import com.sdk.getidlib.presentation.features.photo_document.DocumentState
import com.sdk.getidlib.presentation.global.BaseContract

interface BaseGuidelineContract {

    interface View :  BaseContract.View {

    }

    interface Presenter : BaseContract.Presenter<View> {
        fun updateDesignColor(svg: String): String
        fun clickAgree()
        fun isRTL(): Boolean
        val composition: DocumentState
    }
}
