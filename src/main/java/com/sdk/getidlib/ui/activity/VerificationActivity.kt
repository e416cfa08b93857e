/*
 * Hosts the whole verification flow in one activity. onCreate loads the texts, shows the loading
 * view and loads the configuration on a background thread. Back on the UI thread, it opens the
 * first flow screen or shows a no-connection message. openScreen swaps fragments in one container
 * and tags each with its screen key; the other methods are the view operations that the screens
 * use.
 */
package com.sdk.getidlib.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.sdk.getidlib.R
import com.sdk.getidlib.app.common.objects.Localization
import com.sdk.getidlib.app.common.objects.Screens
import com.sdk.getidlib.app.common.objects.TranslationKey
import com.sdk.getidlib.model.data.repository.Repositories
import com.sdk.getidlib.ui.common.ActionBarMode
import kotlin.concurrent.thread

/**
 * The library's one activity. A host app starts it with the server's address in EXTRA_SERVER_URL
 * and, if it restricts the documents, their JSON (country code to document types) in
 * EXTRA_ACCEPTABLE_DOCUMENTS. It loads the configuration and opens the flow's first screen.
 */
class VerificationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)
        // Texts must be loaded before any translation, including the error shown when loading
        // fails.
        Localization.load(this)
        showLoading()
        thread {
            // The server address extra is required; a missing one throws on this background
            // thread.
            val loaded = Repositories.load(
                intent.getStringExtra(EXTRA_SERVER_URL)!!,
                intent.getStringExtra(EXTRA_ACCEPTABLE_DOCUMENTS)
            )
            runOnUiThread {
                hideLoading()
                // An empty flow gives a null key, which finishes the activity at once.
                if (loaded) openScreen(Repositories.flow.activeFlows.firstOrNull()?.screenKey)
                else showError(Localization.translation(TranslationKey.ERRORS_SHARED_NOCONNECTION))
            }
        }
    }

    /** Opens the screen with this key, after which back returns to the one before; null ends the flow. */
    fun openScreen(screenKey: String?) {
        if (screenKey == null) return finish()
        // A key that names no Screens constant makes valueOf throw IllegalArgumentException.
        val fragment = Screens.valueOf(screenKey).create()
        fragment.arguments = Bundle().apply { putString(SCREEN_KEY, screenKey) }
        val transaction = fragmentManager.beginTransaction().replace(R.id.container, fragment)
        // Only a replacement over an existing fragment goes on the back stack. That way, back from
        // the first screen leaves the activity instead of showing an empty container.
        if (fragmentManager.findFragmentById(R.id.container) != null) transaction.addToBackStack(null)
        transaction.commit()
    }

    fun changeToolbarMode(mode: ActionBarMode) = actionBar?.setDisplayHomeAsUpEnabled(mode == ActionBarMode.BACK)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up arrow is handled here; it acts as the back key and pops to the previous
        // screen.
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        onBackPressed()
        return true
    }

    fun showErrorDialog(title: String, message: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    fun showError(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    fun showLoading() {
        findViewById<View>(R.id.loading).visibility = View.VISIBLE
    }

    fun hideLoading() {
        findViewById<View>(R.id.loading).visibility = View.GONE
    }

    companion object {
        const val EXTRA_SERVER_URL = "server_url"
        const val EXTRA_ACCEPTABLE_DOCUMENTS = "acceptable_documents"
        const val SCREEN_KEY = "screen_key"
    }
}
