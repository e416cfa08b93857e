/*
 * Sets up a photo screen that needs a runtime permission. onViewCreated sets the layout direction,
 * fills in the permission texts and lets the subclass start its presenter. Only then does it ask
 * for the permission, if it is missing, so a denial always reaches a presenter that has already
 * started. Subclasses decide what a denial and the settings button do. Helpers show or hide views
 * and open the app's settings page.
 */
package com.sdk.getidlib.ui.features.photo_document

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sdk.getidlib.R
import com.sdk.getidlib.app.common.objects.Localization
import com.sdk.getidlib.app.common.objects.TranslationKey
import com.sdk.getidlib.ui.global.BaseFragment

/**
 * A photo screen that needs [permission]: it asks for it once its views are set up, and the
 * permission layout shows what a denial leaves and leads to the app's settings.
 */
internal abstract class BasePhotoFragment(private val layout: Int, private val permission: String) : BaseFragment() {
    abstract fun isRTL(): Boolean
    abstract fun permissionDenied()
    abstract fun onClickToGoSettings()

    /** Sets up the screen's own views and starts its presenter. */
    abstract fun start(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Applies the subclass's right-to-left answer to the whole screen before any text is set.
        view.layoutDirection = if (isRTL()) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        setText(R.id.permission_message, TranslationKey.PERMISSION_SHARED_DENIED)
        setText(R.id.go_to_settings, TranslationKey.PERMISSION_SHARED_SETTINGS).setOnClickListener { onClickToGoSettings() }
        start(view)
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is not checked on return, since this fragment asks for only one
            // permission.
            requestPermissions(arrayOf(permission), 0)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result, as when the request is cancelled, also counts as a denial.
        if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) permissionDenied()
    }

    fun changeCameraPermissionLayoutVisibility(visibility: Boolean) = show(R.id.permission_layout, visibility)

    /**
     * Opens the system details page for the host app's package, where the user can grant the
     * permission.
     */
    fun openAppSettings() = startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
    )

    protected fun setText(id: Int, key: TranslationKey): TextView =
        view.findViewById<TextView>(id).apply { text = Localization.translation(key) }

    protected fun show(id: Int, visible: Boolean) {
        view.findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
