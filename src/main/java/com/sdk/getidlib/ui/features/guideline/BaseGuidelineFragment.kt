/*
 * Provides the common guideline screen. Subclasses give the illustration file, the rules, the
 * title and the agree action. This class wires them to the shared layout and to a
 * GuidelinePresenter bound to the screen key from the fragment's arguments.
 */
package com.sdk.getidlib.ui.features.guideline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.sdk.getidlib.R
import com.sdk.getidlib.model.data.repository.Repositories
import com.sdk.getidlib.presentation.features.guidelines.BaseGuidelineContract
import com.sdk.getidlib.presentation.features.guidelines.BaseGuidelinePresenter
import com.sdk.getidlib.presentation.features.guidelines.GuidelinePresenter
import com.sdk.getidlib.ui.activity.VerificationActivity
import com.sdk.getidlib.ui.global.BaseFragment

/** A guideline screen: its title, its illustration in the theme's colours, its rules and an agree button. */
internal abstract class BaseGuidelineFragment : BaseFragment(), BaseGuidelineContract.View {
    abstract val presenter: BaseGuidelineContract.Presenter

    /** The illustration's file in the assets. */
    abstract fun getSvg(): String
    abstract fun getRules(): List<String>
    abstract fun getTitle(): String
    abstract fun clickAgree()

    /**
     * The screen key comes from the arguments that VerificationActivity.openScreen sets.
     */
    fun createPresenter(): BaseGuidelineContract.Presenter =
        GuidelinePresenter(Repositories.documentType, arguments.getString(VerificationActivity.SCREEN_KEY))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_guideline, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (presenter as BaseGuidelinePresenter).titleScreen = getTitle()
        // The title goes in first, and the view is attached before onStart, which calls view
        // methods.
        presenter.view = this
        presenter.onStart()
        // The SVG text passes through the presenter's updateDesignColor before the WebView shows
        // it as inline SVG with no base URL.
        val svg = presenter.updateDesignColor(activity.assets.open(getSvg()).reader().use { it.readText() })
        view.findViewById<WebView>(R.id.illustration).loadDataWithBaseURL(null, svg, "image/svg+xml", "utf-8", null)
        // Rules become bulleted lines: ["A", "B"] shows as "• A" and "• B" on two lines.
        view.findViewById<TextView>(R.id.rules).text = getRules().joinToString("\n") { "• $it" }
        view.findViewById<View>(R.id.agree).setOnClickListener { clickAgree() }
    }
}
