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
    private val server = TestSupport.startServer()
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private lateinit var a: MainActivity

    @After fun stop() = server.stop()

    private fun start(mobile: String = "13800000001", intent: Intent = Intent()) = TestSupport.signIn(mobile)
        .let { Robolectric.buildActivity(MainActivity::class.java, intent).setup() }.also { a = it.get() }

    private fun selected(id: Int) = a.findViewById<TextView>(id).currentTextColor == a.getColor(R.color.colorPrimary)

    private fun badge() = a.findViewById<TextView>(R.id.unreadBadge).takeIf { it.isShown }?.text?.toString()

    @Test fun m1Open() {
        start().also { assertTrue(selected(R.id.tvHome)) }.destroy()
        assertEquals(2 to 0, app.allStartedServices.size to app.registeredReceivers.size)
        start(intent = Intent().putExtra("page", "chat"))
        assertTrue(selected(R.id.tvChat))
    }

    @Test fun m2NoUser() {
        Robolectric.buildActivity(MainActivity::class.java).create().also { assertTrue(it.get().isFinishing) }.destroy()
        assertEquals(".other.WelcomeActivity", app.nextStartedActivity.component!!.shortClassName)
    }

    @Test fun m3TeenMode() {
        start("13800000002").pause().resume()
        assertTrue(ShadowDialog.getShownDialogs().size == 3 && ShadowDialog.getLatestDialog().isShowing && !Task.resumed)
    }

    @Test fun m4Popups() {
        val prefs = MyApp.prefs()
        PopupMessageStore.save(1, listOf(PopupMessage(true, "a"), PopupMessage(false, "b")))
        start()
        assertEquals("a" to """[{"valid":true,"content":"a"}]""",
            PopupMessageStore.messages.single().content to prefs.getString("spPopupMessage:1", ""))
        prefs.edit().putString("spPopupMessage:1", "[ ]").commit()
        start()
        assertEquals("[ ]", prefs.getString("spPopupMessage:1", ""))
    }

    @Test fun m5Notice() {
        AppData.notificationContent = "notice"
        start()
        assertEquals("notice", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogMessage).text)
    }

    @Test fun m6Tabs() {
        start()
        TestSupport.await { badge() == "7" }
        TestSupport.signIn("13800000003")
        a.findViewById<View>(R.id.layoutChat).performClick()
        TestSupport.await { badge() == "99+" }
        assertEquals(listOf(true, false), a.supportFragmentManager.fragments.map { it.isHidden })
        assertEquals(listOf(3, true, false, 0), listOf(a.viewModel().currentTab.value, selected(R.id.tvChat),
            selected(R.id.tvHome), a.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR))
    }

    @Test fun m7Badge() {
        start()
        TestSupport.await { badge() == "7" }
        UnreadCounter.unreadCount.value = 0
        assertNull(badge())
        UnreadCounter.unreadCount.value = 150
        assertEquals("99+", badge())
    }

    @Test fun m8Gallery() {
        start()
        a.viewModel().galleryEvent.value = GalleryEvent(listOf(PopupMessage(true, "a"), PopupMessage(true, "b")), 1, 0)
        assertEquals("b", a.binding().galleryView.text)
        a.onBackPressed()
        assertFalse(a.binding().galleryView.isShown || ShadowToast.shownToastCount() > 0)
    }

    @Test fun m9Exit() {
        start()
        a.onBackPressed()
        Thread.sleep(2100)
        a.onBackPressed()
        assertEquals("再按一次，退出应用" to false, ShadowToast.getTextOfLatestToast() to a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test fun m10Call() {
        AppData.startExtra = StartExtra(1, """{"type":2,"from":"Al"}""")
        start()
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        val call = Robolectric.buildActivity(CallActivity::class.java, app.nextStartedActivity).setup().get()
        assertEquals("Al\n视频来电\n挂断", (shadowOf(call).contentView as TextView).text)
    }

    @Test fun m11Screen() {
        start()
        a.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        TestSupport.await { !Task.resumed }
        a.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        TestSupport.await { Task.resumed }
    }

    @Test fun m12Recreate() {
        assertEquals(1, start().recreate().get().supportFragmentManager.fragments.size)
    }
}
