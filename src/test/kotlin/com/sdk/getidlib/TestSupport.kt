/*
 * Helpers that drive VerificationActivity under Robolectric. startFlow builds and resumes the
 * activity, screen reads the fragment in its container, and idleUntil waits for asynchronous work.
 * answerPermissions plays the system's permission answer, and picture and galleryImage make the
 * images a camera or a picker returns.
 */
package com.sdk.getidlib

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.sdk.getidlib.ui.activity.VerificationActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs the main thread's work until [condition] holds, while the background threads go on. */
fun idleUntil(condition: () -> Boolean) {
    // At most 500 rounds with a 10 ms sleep each, about five seconds plus the main-thread work.
    // The condition is checked after each idle, so results posted from background threads are
    // delivered before it is read.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("the condition did not come true")
}

/** Starts the activity as a host app does, with the server's address. */
fun startFlow(serverUrl: String): VerificationActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), VerificationActivity::class.java)
        .putExtra(VerificationActivity.EXTRA_SERVER_URL, serverUrl)
    // setup drives the activity through create, start and resume, so it is resumed and visible
    // when this returns.
    return Robolectric.buildActivity(VerificationActivity::class.java, intent).setup().get()
}

/**
 * Null until a first screen has been placed in the container.
 */
fun VerificationActivity.screen() = fragmentManager.findFragmentById(R.id.container)

/** Answers the screen's permission request as the system does; returns the permissions asked for. */
fun answerPermissions(activity: Activity, granted: Boolean): List<String> {
    // Robolectric records the permission request as an activity started for result, whose extras
    // list the permissions. Every permission gets the same answer, and the answer goes back
    // through the same extras.
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
    val results = IntArray(names.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
    shadowOf(activity).receiveResult(
        request, Activity.RESULT_OK,
        Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)
    )
    return names.toList()
}

/** A solid picture of [color], as the camera or the gallery gives it. */
fun picture(color: Int): Bitmap = Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

/** A gallery image of [color]: the picker's answer. */
fun galleryImage(color: Int): Intent {
    // Written to a new temp file as a JPEG at quality 90, then handed back as a file Uri in the
    // intent's data.
    val file = File.createTempFile("picked", ".jpg")
    file.outputStream().use { picture(color).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return Intent().setData(Uri.fromFile(file))
}
