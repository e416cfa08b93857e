/*
 * End-to-end tests of VerificationActivity under Robolectric against a StubServer. Each test edits
 * the served data, starts the flow over real HTTP and clicks through the screens, answering
 * camera, gallery and permission requests by hand. Waits go through idleUntil because network
 * answers arrive on other threads. Results are read from views, from the activity's title and
 * finishing state, and from the shared Repositories.
 */
package com.sdk.getidlib

import android.Manifest
import android.app.ActionBar
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.sdk.getidlib.model.data.repository.Repositories
import com.sdk.getidlib.ui.features.guideline.BackGuidelineFragment
import com.sdk.getidlib.ui.features.guideline.FrontGuidelineFragment
import com.sdk.getidlib.ui.features.photo_document.LibraryPhotoDocumentFragment
import com.sdk.getidlib.ui.features.photo_document.PhotoDocumentFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FlowTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server on a free port,
     * closed again in stop. Its data is the parsed JSON and can be edited before the flow fetches
     * it.
     */
    private val server = StubServer(File("stubs/data.json"))

    /**
     * Flow and composition go into both the configuration and the document, so the screens served
     * and the server's two-sided check agree. The server reads data on every request, so configure
     * must run before startFlow. With SINGLE, a back photo alone is not answered with
     * front-side-missing.
     */
    @Suppress("UNCHECKED_CAST")
    private fun configure(vararg flow: String, composition: String = "FRONT_BACK") {
        (server.data["configuration"] as MutableMap<String, Any?>).putAll(mapOf("flow" to flow.toList(), "composition" to composition))
        (server.data["document"] as MutableMap<String, Any?>)["composition"] = composition
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @After
    fun stop() = server.stop()

    @Test
    fun startOpensTheFirstScreenAndTheLastNextEndsTheFlow() {
        // The title follows the composition: "Front side" for FRONT_BACK, "Top page" for
        // TOP_BOTTOM and "Document" for SINGLE. With a single screen in the flow, its agree
        // finishes the activity.
        configure("FrontGuideline")
        val activity = startFlow(server.url)
        idleUntil { activity.screen() is FrontGuidelineFragment }
        assertEquals("Front side", activity.title)
        activity.screen().view.findViewById<View>(R.id.agree).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun frontGuidelineShowsTitleRecolouredIllustrationRulesAndOpensTheNextScreen() {
        // Without configure, the data file's own flow is used, and this test expects
        // FrontGuideline first and LibraryPhotoDocument next.
        val activity = startFlow(server.url)
        idleUntil { activity.screen() is FrontGuidelineFragment }
        val view = activity.screen().view
        assertTrue(activity.actionBar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        val svg = shadowOf(view.findViewById<WebView>(R.id.illustration)).lastLoadDataWithBaseURL.data
        // The illustration is inline SVG loaded into the WebView. The check expects a rect, with
        // its fill rewritten as an rgb() colour with fractional channels.
        assertTrue(svg, svg.contains("<rect") && svg.contains("fill=\"rgb(27.0,122.4,206.1)\""))
        assertEquals(4, view.text(R.id.rules).lines().size)
        assertEquals("Continue", view.text(R.id.agree))
        view.findViewById<View>(R.id.agree).performClick()
        idleUntil { activity.screen() is LibraryPhotoDocumentFragment }
    }

    @Test
    fun backGuidelineShowsTheSecondPageAndOpensTheCameraScreen() {
        configure("BackGuideline", "BackPhotoDocument", composition = "TOP_BOTTOM")
        val activity = startFlow(server.url)
        idleUntil { activity.screen() is BackGuidelineFragment }
        assertEquals("Top page", activity.title)
        val svg = shadowOf(activity.screen().view.findViewById<WebView>(R.id.illustration)).lastLoadDataWithBaseURL.data
        assertTrue(svg, svg.contains("<polygon"))
        activity.screen().view.findViewById<View>(R.id.agree).performClick()
        idleUntil { activity.screen() is PhotoDocumentFragment }
    }

    @Test
    fun cameraDenialLeadsToSettingsAndAFailureThatTheNextStartReportsAsExisting() {
        configure("BackPhotoDocument")
        val activity = startFlow(server.url)
        idleUntil { activity.screen() is PhotoDocumentFragment }
        // No permission was granted beforehand, so the screen asks for the camera, and the denial
        // shows permission_layout.
        assertEquals(listOf(Manifest.permission.CAMERA), answerPermissions(activity, granted = false))
        val view = activity.screen().view
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.permission_layout).visibility)
        view.findViewById<View>(R.id.go_to_settings).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Leaving for the settings ends the flow with a failure event. The server's events handler
        // records the "fail" status and answers every later "opened" event with 409.
        assertTrue(activity.isFinishing)

        // The same server is reused, so its failure flag still holds and the new flow's opened
        // event gets 409, shown as the "already exists" dialog.
        startFlow(server.url)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("This verification already exists", shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).message)
    }

    @Test
    fun cameraScreenTakesRetakesAndUploadsTheBackSide() {
        configure("BackPhotoDocument", composition = "SINGLE")
        // Granting the camera first skips the permission request, so the next activity started is
        // the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = startFlow(server.url)
        idleUntil { activity.screen() is PhotoDocumentFragment }
        val view = activity.screen().view
        assertEquals("Document", activity.title)
        fun capture() {
            view.findViewById<View>(R.id.capture).performClick()
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loading).visibility)
            assertEquals(1f, view.findViewById<View>(R.id.flash).alpha)
            val camera = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", picture(Color.LTGRAY)))
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.preview_layout).visibility)
        }
        capture()
        assertTrue(Repositories.photo.backDocumentMedia!!.length() > 0)
        // Retake deletes the stored back photo and hides the preview, and the second capture is
        // the one that is uploaded.
        view.findViewById<View>(R.id.retake).performClick()
        assertNull(Repositories.photo.backDocumentMedia)
        assertEquals(View.GONE, view.findViewById<View>(R.id.preview_layout).visibility)
        capture()
        view.findViewById<View>(R.id.agree).performClick()
        idleUntil { activity.isFinishing }
        // The back id is the server's file id: the first 16 hex digits of the SHA-256 of the
        // uploaded bytes.
        assertEquals(16, Repositories.documentType.backId.length)
    }

    @Test
    fun galleryScreenUploadsEachSideAndOpensTheNextScreen() {
        configure("LibraryPhotoDocument", "BackGuideline")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = startFlow(server.url)
        idleUntil { activity.screen() is LibraryPhotoDocumentFragment }
        val view = activity.screen().view
        val agree = view.findViewById<View>(R.id.agree)
        // Accept stays disabled until both sides have an accepted upload. Each pick waits for
        // loading to hide, which means the upload has been answered.
        assertFalse(agree.isEnabled)
        view.findViewById<View>(R.id.choose_front).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, galleryImage(Color.LTGRAY))
        idleUntil { activity.findViewById<View>(R.id.loading).visibility == View.GONE }
        assertFalse(agree.isEnabled)
        view.findViewById<View>(R.id.choose_back).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, galleryImage(Color.LTGRAY))
        idleUntil { agree.isEnabled }
        assertEquals("JANE", Repositories.form.formFields.getValue("personal")[0].value)
        agree.performClick()
        idleUntil { activity.screen() is BackGuidelineFragment }
    }
}
