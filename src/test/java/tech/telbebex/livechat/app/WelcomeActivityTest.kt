/*
 * Checks WelcomeActivity's routing against the stub server. launch creates the activity, waits
 * until it finishes after the config answer, and returns the short class name of the screen it
 * started.
 */
package tech.telbebex.livechat.app

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.telbebex.livechat.app.app.AppData
import tech.telbebex.livechat.app.other.WelcomeActivity

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    /**
     * A new server for each test, which also clears AppData.
     */
    private val server = TestSupport.startServer()

    @After
    fun stop() = server.stop()

    private fun launch(intent: Intent = Intent()): String {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java, intent).create().get()
        // The config is fetched on a worker thread, so the test has to wait for finishing.
        TestSupport.await { activity.isFinishing }
        return shadowOf(activity).nextStartedActivity.component!!.shortClassName
    }

    @Test
    fun opensSignInWithTheConfigAndKeepsNotificationExtras() {
        // With no user it opens sign-in, while the type, json and content extras stay in AppData.
        assertEquals(".user.SignInActivity", launch(Intent().putExtra("type", 1).putExtra("json", "{}").putExtra("content", "c")))
        assertEquals(listOf("kefu001", "kefu002"), AppData.appConfig!!.keFuWeChats)
        assertEquals(listOf(1, "{}", "c"), listOf(AppData.startExtra!!.type, AppData.startExtra!!.json, AppData.notificationContent))
    }

    @Test
    fun opensMainWhenSignedIn() {
        // Signing in first sets currentUser, so the launch goes to MainActivity.
        TestSupport.signIn()
        assertEquals(".MainActivity", launch())
    }
}
