/*
 * Tests how both photo presenters handle each answer without a network. The document type
 * repository returns a canned DocumentData for each upload, and a dynamic proxy records every call
 * a presenter makes on its view. Each helper clears the record, triggers one upload, waits for
 * hideLoading, and returns the calls as text for the checks. Photo, form and document type
 * repositories belong to the test instance, while flow and events are set on the shared
 * Repositories in setUp.
 */
package com.sdk.getidlib

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.sdk.getidlib.app.common.objects.Localization
import com.sdk.getidlib.model.app.form.CategoryType
import com.sdk.getidlib.model.app.form.FormField
import com.sdk.getidlib.model.app.navigation.ScreenFlowItem
import com.sdk.getidlib.model.data.api.ServerApi
import com.sdk.getidlib.model.data.repository.Repositories
import com.sdk.getidlib.model.data.repository.document_type.DocumentTypeRepository
import com.sdk.getidlib.model.data.repository.events.EventsRepository
import com.sdk.getidlib.model.data.repository.flow.FlowRepository
import com.sdk.getidlib.model.data.repository.form.FormRepository
import com.sdk.getidlib.model.data.repository.photo.PhotoRepository
import com.sdk.getidlib.model.data.repository.setup.SetupRepository
import com.sdk.getidlib.model.entity.documents.AgeRestrictions
import com.sdk.getidlib.model.entity.documents.DocumentData
import com.sdk.getidlib.model.entity.documents.Field
import com.sdk.getidlib.model.entity.documents.FileIds
import com.sdk.getidlib.model.entity.documents.Mask
import com.sdk.getidlib.model.entity.documents.PhotoIssues
import com.sdk.getidlib.presentation.features.photo_document.BackPhotoDocumentPresenter
import com.sdk.getidlib.presentation.features.photo_document.DocumentState
import com.sdk.getidlib.presentation.features.photo_document.LibraryDocumentPresenter
import com.sdk.getidlib.presentation.features.photo_document.LibraryPhotoDocumentContract
import com.sdk.getidlib.presentation.features.photo_document.PhotoDocumentContract
import com.sdk.getidlib.ui.features.photo_document.ImageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubServer
import java.io.File
import java.lang.reflect.Proxy

/** The verdict rules, through both photo presenters, on the answers that a server can give. */
@RunWith(RobolectricTestRunner::class)
class VerdictRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each entry is a method name and its arguments joined by " | ", such as "showErrorDialog |
     * The photo could not be read | Please retake the photo". Tests search these entries joined by
     * newlines.
     */
    private val calls = mutableListOf<String>()
    /**
     * A null answer lets sendDocument make its real request, which the bad-request test needs.
     */
    private var answer: DocumentData? = null
    private val photo = PhotoRepository()
    /**
     * The empty first name can be prefilled, and the last name "KEPT" shows that a filled field is
     * left alone.
     */
    private val form = FormRepository(mapOf("page" to listOf(FormField(CategoryType.FIRST_NAME), FormField(CategoryType.LAST_NAME, "KEPT"))))
    private lateinit var documentType: DocumentTypeRepository

    @Before
    fun setUp() {
        // Messages are compared as translated text, so the translations must be loaded first.
        Localization.load(context)
        // This is the flow's only screen, so success opens the screen after it, which is null;
        // "openScreen | null" therefore marks an accepted photo.
        Repositories.flow = FlowRepository(mutableListOf(ScreenFlowItem("BackPhotoDocument", false)))
        Repositories.events = EventsRepository()
        documentType = object : DocumentTypeRepository(photo) {
            // The canned answer replaces the network call for every presenter built on this
            // repository.
            override fun sendDocument() = answer ?: super.sendDocument()
        }.apply {
            composition = DocumentState.FRONT_BACK
            prefillRequired = true
        }
    }

    /** A view that records each call with its arguments. */
    private inline fun <reified V> recordingView() = Proxy.newProxyInstance(V::class.java.classLoader, arrayOf(V::class.java)) { _, method, args ->
        calls += (listOf(method.name) + args.orEmpty().map { "$it" }).joinToString(" | ")
        // Every call returns null, so only view methods that return Unit or an object can go
        // through the proxy; a primitive return type would throw NullPointerException. A call
        // without arguments gets null args, hence orEmpty.
        null
    } as V

    private fun back(setup: SetupRepository = SetupRepository(null, null)) =
        BackPhotoDocumentPresenter(photo, documentType, form, setup).apply { view = recordingView<PhotoDocumentContract.View>() }

    private fun library() = LibraryDocumentPresenter(photo, documentType, form, SetupRepository(null, null))
        .apply { view = recordingView<LibraryPhotoDocumentContract.View>() }

    private fun answer(conclusion: String, country: String? = "USA", type: String? = "id-card", composition: String? = null,
                       fields: List<Field>? = null, issues: PhotoIssues? = null, ages: AgeRestrictions? = null) =
        DocumentData(200, FileIds("front-id", "back-id"), conclusion, issues, fields, ages, country, type, composition)

    /** Uses the photo on the camera screen with [data] as the server's answer; returns what the view was told. */
    private fun useBack(data: DocumentData?, presenter: BackPhotoDocumentPresenter = back()): String {
        // calls is cleared first so the trace holds only this use, and hideLoading is taken as the
        // end of handling the answer.
        answer = data
        calls.clear()
        presenter.updateCurrentFlowScreen()
        presenter.onUsePhotoClicked()
        idleUntil { "hideLoading" in calls }
        return calls.joinToString("\n")
    }

    private fun pick(presenter: LibraryDocumentPresenter, type: ImageType, data: DocumentData, image: Bitmap = picture(Color.LTGRAY)): String {
        answer = data
        calls.clear()
        presenter.saveImage(image, context, type)
        idleUntil { "hideLoading" in calls }
        return calls.joinToString("\n")
    }

    @Test
    fun cameraScreenRoutesEachConclusion() {
        // An ok answer stores the back id from the answer's file ids and moves on.
        assertTrue(useBack(answer("ok")).contains("openScreen | null"))
        assertEquals("back-id", documentType.backId)
        // Every other conclusion only shows its message, and front-side-missing also hides the
        // preview. The age messages name the limits: 21 from the answer's restrictions, and 99
        // when none are given.
        listOf(
            answer("back-side-missing") to "The back side is missing",
            answer("front-side-missing") to "changePreviewVisibility | false",
            answer("unacceptable-document-type") to "This type of document is not accepted",
            answer("photo-issues") to "No document was found in the photo",
            answer("unknown-sides") to "No document was found in the photo",
            answer("expired") to "The document has expired",
            answer("too-young", ages = AgeRestrictions(21, null)) to "at least 21 years",
            answer("too-old") to "at most 99 years"
        ).forEach { (data, expected) ->
            val told = useBack(data)
            assertTrue(told, told.contains(expected) && !told.contains("openScreen"))
        }
    }

    @Test
    fun galleryScreenAsksForTheMissingSideAndEnablesAcceptWithBoth() {
        val presenter = library()
        var told = pick(presenter, ImageType.FRONT, answer("back-side-missing", composition = "FRONT_BACK"))
        // Back-side-missing after a front pick is not an error: the front preview shows, no dialog
        // opens, and accept stays off.
        assertTrue(told, told.contains("showFrontPreview") && told.endsWith("changeAcceptButtonState | false\nhideLoading"))
        assertTrue(told, !told.contains("showErrorDialog"))
        told = pick(presenter, ImageType.BACK, answer("ok", composition = "FRONT_BACK"), Bitmap.createBitmap(3200, 2000, Bitmap.Config.ARGB_8888))
        assertTrue(told, told.contains("changeAcceptButtonState | true"))
        // The 3200 by 2000 picture is stored 1600 px wide, half its width, and the front id is
        // taken from the same answer.
        assertEquals(1600, BitmapFactory.decodeFile(photo.backDocumentMedia.path).width)
        assertEquals("front-id", documentType.frontId)
        // Front-side-missing on a back pick names the missing side and sends clearPreview true,
        // while the back preview still shows and accept is off again.
        told = pick(presenter, ImageType.BACK, answer("front-side-missing", composition = "FRONT_BACK"))
        assertTrue(told, told.contains("The front side is missing") && told.contains("clearPreview | true"))
        assertTrue(told, told.contains("showBackPreview") && told.contains("changeAcceptButtonState | false"))
        told = pick(presenter, ImageType.BACK, answer("photo-issues", issues = PhotoIssues(listOf("dark"), null)))
        assertTrue(told, told.contains("showErrorDialog | The photo is too dark"))
    }

    @Test
    fun missingRequiredFieldsAreNamedAndStopTheFlow() {
        documentType.requiredFields = listOf("first-name", "last-name", "date-of-birth")
        // An empty content counts as missing, just like the absent date of birth. The missing
        // names come in the required order, each on its own line, and the first name is left out.
        val told = useBack(answer("ok", fields = listOf(Field("first-name", "JANE"), Field("last-name", ""))))
        assertTrue(told, told.contains("These fields could not be read:\nLast name\nDate of birth\n"))
        assertTrue(told, !told.contains("First name") && !told.contains("openScreen"))
    }

    @Test
    fun acceptableDocumentsFromServerAndClientFilterCountryAndType() {
        val usaIdCards = mapOf("USA" to listOf("id-card"))
        listOf(
            SetupRepository(mapOf("USA" to listOf("passport")), null) to "This type of document is not accepted",
            SetupRepository(usaIdCards, mapOf("CAN" to listOf("id-card"))) to "Documents from this country are not accepted",
            SetupRepository(null, usaIdCards) to "openScreen",
            SetupRepository(null, null) to "openScreen"
        ).forEach { (setup, expected) -> assertTrue(expected, useBack(answer("ok"), back(setup)).contains(expected)) }
        // An answer with no country is not refused by the lists.
        val unread = useBack(answer("ok", country = null), back(SetupRepository(mapOf("CAN" to listOf("passport")), null)))
        assertTrue(unread, unread.contains("openScreen"))
    }

    @Test
    fun photoIssueMessageNamesOneIssueSeveralOrNone() {
        val presenter = library()
        assertEquals("The photo is too dark", presenter.getPhotoIssueMessage(PhotoIssues(listOf("dark"), null)))
        assertEquals(
            "The photo has several issues:\n\nThe photo has glare\n\nThe photo is blurred\n\n",
            presenter.getPhotoIssueMessage(PhotoIssues(emptyList(), listOf("glare", "blur")))
        )
        // An unknown issue, "torn" here, turns the whole text into the generic no-document message
        // even when a known issue is also listed.
        assertEquals("No document was found in the photo", presenter.getPhotoIssueMessage(PhotoIssues(listOf("torn"), listOf("dark"))))
    }

    @Test
    fun compositionComesFromTheAnswerOrFromCountryAndType() {
        val presenter = library()
        pick(presenter, ImageType.FRONT, answer("ok", composition = "BOOKLET"))
        assertEquals(DocumentState.BOOKLET, documentType.composition)
        // Without a composition in the answer, a USA passport gives TOP_BOTTOM. With neither a
        // known composition nor a type, the previous value stays.
        pick(presenter, ImageType.FRONT, answer("ok", type = "passport"))
        assertEquals(DocumentState.TOP_BOTTOM, documentType.composition)
        pick(presenter, ImageType.FRONT, answer("ok", type = null, composition = "unknown"))
        assertEquals(DocumentState.TOP_BOTTOM, documentType.composition)
        assertEquals(false, presenter.docTypeSingle)
    }

    @Test
    fun prefillFillsOnlyEmptyFieldsAndOnlyWhenRequired() {
        val fields = form.formFields.getValue("page")
        // With prefillRequired false, nothing is copied into the form.
        documentType.prefillRequired = false
        useBack(answer("ok", fields = listOf(Field("first-name", "JANE", Mask("A+")))))
        assertEquals("", fields[0].value)
        documentType.prefillRequired = true
        // Even an expired answer prefills. The null first name is skipped for the next one, so
        // "JANE" and its mask are used, and "DOE" does not overwrite "KEPT".
        useBack(answer("expired", fields = listOf(Field("first-name", null), Field("first-name", "JANE", Mask("A+")), Field("last-name", "DOE"))))
        assertEquals("JANE" to "A+", fields[0].value to fields[0].mask?.pattern)
        assertEquals("KEPT", fields[1].value)
    }

    @Test
    fun badRequestAndUnreachableServerOnTheCameraScreen() {
        val server = StubServer(File("stubs/data.json"))
        ServerApi.serverUrl = server.url
        // The back file holds text, not a JPEG, so the server answers 400; the presenter then
        // shows the retake dialog and drops the stored photo.
        photo.onUpdateBackDocumentMedia(File.createTempFile("back", ".jpg").apply { writeText("not an image") })
        val told = useBack(null)
        assertTrue(told, told.contains("The photo could not be read | Please retake the photo"))
        assertNull(photo.backDocumentMedia)
        // With the server stopped, the request cannot connect, which gives the generic error.
        server.stop()
        assertTrue(useBack(null).contains("showError | Oops: Something else went wrong"))
    }
}
