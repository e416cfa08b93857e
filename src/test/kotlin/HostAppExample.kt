/*
 * An example of starting the flow from a host app under Robolectric; it asserts nothing and only
 * prints.
 */
import android.widget.TextView
import com.sdk.getidlib.R
import com.sdk.getidlib.idleUntil
import com.sdk.getidlib.screen
import com.sdk.getidlib.startFlow
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A host app's part: starts the flow with the server's address and prints its first screen. */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {
    @Test
    fun run() {
        // Without the "server" system property, the flow is pointed at a server on the local
        // machine's port 8080.
        val activity = startFlow(System.getProperty("server", "http://127.0.0.1:8080"))
        // Fails with an AssertionError if no screen view appears within idleUntil's limit of about
        // five seconds.
        idleUntil { activity.screen()?.view != null }
        val view = activity.screen().view
        println("Screen: ${activity.title}")
        println(view.findViewById<TextView>(R.id.rules).text)
        println("[${view.findViewById<TextView>(R.id.agree).text}]")
    }
}
