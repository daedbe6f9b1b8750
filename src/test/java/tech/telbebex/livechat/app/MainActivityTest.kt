/*
 * Robolectric tests of the main screen against a stub server. Each test starts its own server,
 * which also resets AppData. The start helper then signs a user in and builds MainActivity. The
 * tests check tabs, the unread badge, dialogs, popups, Back handling, incoming calls and
 * screen-state handling. Background answers are waited for with TestSupport.await, which idles the
 * main looper until a condition holds or 5 s pass.
 */
package tech.telbebex.livechat.app

import android.content.Intent
import android.view.View
import android.widget.*
import client.core.module.common.message.*
import client.core.module.common.model.GalleryEvent
import client.core.module.common.task.BackgroundTask as Task
import client.core.module.common.util.CallActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import tech.telbebex.livechat.app.api.chat.PopupMessage
import tech.telbebex.livechat.app.app.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // JUnit makes a new instance for each test, so each test gets a fresh server and cleared
    // AppData.
    private val server = TestSupport.startServer()
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private lateinit var activity: MainActivity

    @After fun stop() = server.stop()

    // Signs in first so currentUser exists when MainActivity is created, then keeps the built
    // activity for the helpers below.
    private fun start(mobile: String = "13800000001", intent: Intent = Intent()) = TestSupport.signIn(mobile)
        .let { Robolectric.buildActivity(MainActivity::class.java, intent).setup() }.also { activity = it.get() }

    // A tab counts as selected when its label is drawn in colorPrimary.
    private fun selected(id: Int) = activity.findViewById<TextView>(id).currentTextColor == activity.getColor(R.color.colorPrimary)

    // Returns null while the badge is hidden, so tests can check that no badge is shown.
    private fun badge() = activity.findViewById<TextView>(R.id.unreadBadge).takeIf { it.isShown }?.text?.toString()

    @Test fun open() {
        start().also { assertTrue(selected(R.id.tvHome)) }.destroy()
        // After destroy, two started services remain and no receiver is still registered.
        assertEquals(2 to 0, app.allStartedServices.size to app.registeredReceivers.size)
        start(intent = Intent().putExtra("page", "chat"))
        assertTrue(selected(R.id.tvChat))
    }

    @Test fun noUser() {
        // Without a signed-in user, the main screen finishes during create and opens
        // WelcomeActivity.
        Robolectric.buildActivity(MainActivity::class.java).create().also { assertTrue(it.get().isFinishing) }.destroy()
        assertEquals(".other.WelcomeActivity", app.nextStartedActivity.component!!.shortClassName)
    }

    @Test fun teenMode() {
        // After pause and resume, three dialogs have been shown, the latest is still showing, and
        // BackgroundTask is not resumed.
        start("13800000002").pause().resume()
        assertTrue(ShadowDialog.getShownDialogs().size == 3 && ShadowDialog.getLatestDialog().isShowing && !Task.resumed)
    }

    @Test fun popups() {
        val prefs = MyApp.prefs()
        // Of the two stored popups only the valid one remains, both in memory and in the
        // preference JSON.
        PopupMessageStore.save(1, listOf(PopupMessage(true, "a"), PopupMessage(false, "b")))
        start()
        assertEquals("a" to """[{"valid":true,"content":"a"}]""",
            PopupMessageStore.messages.single().content to prefs.getString("spPopupMessage:1", ""))
        // A stored empty list is left unchanged by the next start.
        prefs.edit().putString("spPopupMessage:1", "[ ]").commit()
        start()
        assertEquals("[ ]", prefs.getString("spPopupMessage:1", ""))
    }

    @Test fun notice() {
        AppData.notificationContent = "notice"
        start()
        assertEquals("notice", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogMessage).text)
    }

    @Test fun tabs() {
        start()
        TestSupport.await { badge() == "7" }
        // Switches the signed-in user before clicking the chat tab; the badge then reaches "99+".
        TestSupport.signIn("13800000003")
        activity.findViewById<View>(R.id.layoutChat).performClick()
        TestSupport.await { badge() == "99+" }
        // After the click, the first fragment is hidden and the second is shown.
        assertEquals(listOf(true, false), activity.supportFragmentManager.fragments.map { it.isHidden })
        // The chat tab is tab 3, and the light status bar flag is cleared.
        assertEquals(listOf(3, true, false, 0), listOf(activity.viewModel().currentTab.value, selected(R.id.tvChat),
            selected(R.id.tvHome), activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR))
    }

    @Test fun unreadBadge() {
        start()
        TestSupport.await { badge() == "7" }
        UnreadCounter.unreadCount.value = 0
        assertNull(badge())
        // Any count above 99 shows as "99+".
        UnreadCounter.unreadCount.value = 150
        assertEquals("99+", badge())
    }

    @Test fun gallery() {
        start()
        activity.viewModel().galleryEvent.value = GalleryEvent(listOf(PopupMessage(true, "a"), PopupMessage(true, "b")), 1, 0)
        assertEquals("b", activity.binding().galleryView.text)
        activity.onBackPressed()
        // Back closes the gallery without showing a toast.
        assertFalse(activity.binding().galleryView.isShown || ShadowToast.shownToastCount() > 0)
    }

    @Test fun exit() {
        start()
        activity.onBackPressed()
        // The 2.1 s sleep lets the first press expire, so the second press only shows the toast
        // and the third press finishes.
        Thread.sleep(2100)
        activity.onBackPressed()
        assertEquals("再按一次，退出应用" to false, ShadowToast.getTextOfLatestToast() to activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test fun call() {
        // A start extra of type 1 carries call JSON with type 2, which the screen shows as a video
        // call in CallActivity.
        AppData.startExtra = StartExtra(1, """{"type":2,"from":"Al"}""")
        start()
        // Delayed tasks are run so that CallActivity has been started before it is read.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        val call = Robolectric.buildActivity(CallActivity::class.java, app.nextStartedActivity).setup().get()
        assertEquals("Al\n视频来电\n挂断", (shadowOf(call).contentView as TextView).text)
    }

    @Test fun screen() {
        start()
        activity.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Turning the screen off pauses BackgroundTask, and unlocking resumes it.
        TestSupport.await { !Task.resumed }
        activity.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        TestSupport.await { Task.resumed }
    }

    @Test fun recreate() {
        // Recreating leaves one fragment, not a duplicate.
        assertEquals(1, start().recreate().get().supportFragmentManager.fragments.size)
    }
}
