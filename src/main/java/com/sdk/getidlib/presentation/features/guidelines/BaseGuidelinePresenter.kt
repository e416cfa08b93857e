/*
 * Shared presenter for guideline screens. On start it sets a back-arrow toolbar titled by the
 * subclass's titleScreen. It answers layout direction and composition from the document type
 * repository and recolors guideline SVG markup to the current theme.
 */
package com.sdk.getidlib.presentation.features.guidelines

import android.graphics.Color
import com.sdk.getidlib.app.common.objects.ThemeInstance
import com.sdk.getidlib.model.data.repository.document_type.DocumentTypeRepository
import com.sdk.getidlib.presentation.features.photo_document.DocumentState
import com.sdk.getidlib.presentation.global.BasePresenterImpl
import com.sdk.getidlib.ui.common.ActionBarMode
import com.sdk.getidlib.utils.ColorUtils

abstract class BaseGuidelinePresenter(val documentTypeRepository: DocumentTypeRepository) :
    BasePresenterImpl<BaseGuidelineContract.View>(),
    BaseGuidelineContract.Presenter {

    override lateinit var view: BaseGuidelineContract.View

    override var formTitleScreen: String? = null

    abstract var titleScreen: String

    override fun onStart() {
        super.onStart()
        view.changeToolbarMode(ActionBarMode.BACK)
        view.changeTitleToolbar(titleScreen)
    }

    override fun isRTL() = documentTypeRepository.getIsRTL()

    override val composition: DocumentState get() = documentTypeRepository.composition

    /**
     * Swaps fixed hex color literals in the SVG text for rgb() values built from the theme. The
     * match is case-sensitive. The accent color is scaled to 90, 50 or 40 percent, and the success
     * color is used at full strength.
     */
    override fun updateDesignColor(svg: String): String {
        return svg.replace("#9C77E0", getRgb(ThemeInstance.theme.accentColor, 0.9))
            .replace("#4C3B82", getRgb(ThemeInstance.theme.accentColor, 0.5))
            .replace("#30295E", getRgb(ThemeInstance.theme.accentColor, 0.4))
            .replace("#1C1341", getRgb(ThemeInstance.theme.accentColor, 0.4))
            .replace("#47DAAE", getRgb(ThemeInstance.theme.successColor, 1.0))
    }

    /**
     * Multiplies each channel of the parsed color by coef and keeps the Double text. For example,
     * red 200, green 100, blue 50 at 0.5 gives rgb(100.0,50.0,25.0). A null hex throws on the !!
     * operator.
     */
    private fun getRgb(hex: String?, coef: Double): String {
        val color = ColorUtils.parse(hex!!)
        val red = Color.red(color) * coef
        val green = Color.green(color) * coef
        val blue = Color.blue(color) * coef
        return "rgb($red,$green,$blue)"
    }
}
