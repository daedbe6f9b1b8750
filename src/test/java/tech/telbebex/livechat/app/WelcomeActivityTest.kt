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
import tech.telbebex.livechat.app.user.SignInActivity

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    private val server = TestSupport.startServer()

    @After
    fun stop() = server.stop()

    private fun launch(intent: Intent = Intent()): Intent? {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java, intent).create().get()
        TestSupport.await { AppData.appConfig != null && activity.isFinishing }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun launchLoadsConfigAndOpensSignInWhenNobodyIsSignedIn() {
        val next = launch(Intent().putExtra("type", 1).putExtra("json", "{\"type\":2}").putExtra("content", "新消息"))
        assertEquals(SignInActivity::class.java.name, next!!.component!!.className)
        assertEquals(listOf("kefu001", "kefu002"), AppData.appConfig!!.keFuWeChats)
        assertEquals(1, AppData.startExtra!!.type)
        assertEquals("{\"type\":2}", AppData.startExtra!!.json)
        assertEquals("新消息", AppData.notificationContent)
    }

    @Test
    fun launchOpensMainWhenSignedIn() {
        TestSupport.signIn()
        assertEquals(MainActivity::class.java.name, launch()!!.component!!.className)
    }
}
