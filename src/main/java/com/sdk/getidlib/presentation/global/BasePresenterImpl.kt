/*
 * Gives screen presenters their shared flow logic. On start, a presenter finds where its screen
 * sits in the flow, enables the agree button and titles it Continue or Finish. On agree, it opens
 * the next screen or ends the flow. It also runs blocking requests on a background thread and
 * posts their results back to the main thread.
 */
package com.sdk.getidlib.presentation.global

import android.os.Handler
import android.os.Looper
import com.sdk.getidlib.app.common.objects.Localization
import com.sdk.getidlib.app.common.objects.TranslationKey
import com.sdk.getidlib.model.data.repository.Repositories
import kotlin.concurrent.thread

abstract class BasePresenterImpl<T : BaseContract.View> : BaseContract.Presenter<T> {
    abstract var formTitleScreen: String?

    /** The key of the flow screen that this presenter drives. */
    open var flowScreen: String? = null

    /** The screen's name in the events sent to the server. */
    open var eventScreenName: String? = null

    /**
     * Read once at construction, so Repositories.load must have succeeded before any presenter is
     * created.
     */
    val flowRepository = Repositories.flow
    val eventsRepository = Repositories.events

    override fun onStart() {
        // Must run first, because the button title depends on the index it sets.
        updateCurrentFlowScreen()
        initStateButtonAgree()
        initAgreeButtonTitle()
    }

    /**
     * Runs [request] off the main thread; with a conclusion wanted, its answer goes to [callback]
     * on the main thread.
     */
    fun <R> doRequest(withConclusion: Boolean, request: () -> R, callback: (R) -> Unit) = thread {
        val answer = request()
        if (withConclusion) Handler(Looper.getMainLooper()).post { callback(answer) }
    }

    fun updateCurrentFlowScreen() {
        // Example: in [FrontGuideline, BackGuideline, LibraryPhotoDocument], the key BackGuideline
        // sits at 1, so the next index is 2. A key that is not in the flow gives -1 + 1 = 0, the
        // first screen.
        flowRepository.indexNextScreen = flowRepository.activeFlows.indexOfFirst { it.screenKey == flowScreen } + 1
    }

    open fun initStateButtonAgree() = view.changeAgreeButtonState(true)

    /** The last screen of the flow finishes it; the others continue. */
    fun initAgreeButtonTitle() = view.changeAgreeButtonTitle(
        Localization.translation(
            if (flowRepository.indexNextScreen < flowRepository.activeFlows.size) TranslationKey.GLOBAL_SHARED_CONTINUE
            else TranslationKey.GLOBAL_SHARED_FINISH
        )
    )

    /**
     * Past the last screen, getOrNull gives null, which makes the view end the flow.
     */
    fun navigateToNextFlowScreen() =
        view.openScreen(flowRepository.activeFlows.getOrNull(flowRepository.indexNextScreen)?.screenKey)

    fun onClickAgree() = navigateToNextFlowScreen()

    fun showDialogEaAlreadyExists() = view.showErrorDialog(
        Localization.translation(TranslationKey.GLOBAL_SHARED_ERROR),
        Localization.translation(TranslationKey.ERRORS_SHARED_ALREADYEXISTS)
    )
}
