/*
 * Declares what every screen's view must offer its presenter, and what every presenter exposes: a
 * settable view and onStart. The view must be set before onStart, which drives it.
 */
package com.sdk.getidlib.presentation.global

import com.sdk.getidlib.ui.common.ActionBarMode

interface BaseContract {
    interface View {
        fun changeToolbarMode(mode: ActionBarMode)
        fun changeTitleToolbar(title: String)
        fun changeAgreeButtonState(enabled: Boolean)
        fun changeAgreeButtonTitle(title: String)

        /** Opens the flow's screen with this key; null ends the flow. */
        fun openScreen(screenKey: String?)
        fun showErrorDialog(title: String, message: String)
        fun showError(message: String)
        fun showLoading()
        fun hideLoading()
        fun finish()
    }

    interface Presenter<V : View> {
        var view: V
        fun onStart()
    }
}
