/*
 * Base for flow screens: it passes toolbar, navigation, error and loading requests from presenters
 * to the hosting VerificationActivity, and it sets the agree button on its own layout. Every call
 * does nothing while the fragment is detached or has no view yet, so presenters can call these
 * methods before or after the screen is shown.
 */
package com.sdk.getidlib.ui.global

import android.app.Fragment
import android.widget.Button
import com.sdk.getidlib.R
import com.sdk.getidlib.presentation.global.BaseContract
import com.sdk.getidlib.ui.activity.VerificationActivity
import com.sdk.getidlib.ui.common.ActionBarMode

/** A flow screen: what it shows around its own views, the activity shows. Its layout has an agree button. */
abstract class BaseFragment : Fragment(), BaseContract.View {
    /**
     * Null while detached. An activity of any other class makes this cast throw
     * ClassCastException.
     */
    private val host get() = activity as VerificationActivity?

    override fun changeToolbarMode(mode: ActionBarMode) {
        host?.changeToolbarMode(mode)
    }

    override fun changeTitleToolbar(title: String) {
        host?.title = title
    }

    override fun changeAgreeButtonState(enabled: Boolean) {
        view?.findViewById<Button>(R.id.agree)?.isEnabled = enabled
    }

    override fun changeAgreeButtonTitle(title: String) {
        view?.findViewById<Button>(R.id.agree)?.text = title
    }

    override fun openScreen(screenKey: String?) {
        host?.openScreen(screenKey)
    }

    override fun showErrorDialog(title: String, message: String) {
        host?.showErrorDialog(title, message)
    }

    override fun showError(message: String) {
        host?.showError(message)
    }

    override fun showLoading() {
        host?.showLoading()
    }

    override fun hideLoading() {
        host?.hideLoading()
    }

    /**
     * Ends the whole activity, and with it the flow, not just this screen.
     */
    override fun finish() {
        host?.finish()
    }
}
