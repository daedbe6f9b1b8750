package tech.telbebex.livechat.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import client.core.module.common.discover.home.HomeFragment
import client.core.module.common.me.TeenModeDialog
import client.core.module.common.message.PopupMessageStore
import client.core.module.common.message.UnreadCounter
import client.core.module.common.model.GalleryEvent
import client.core.module.common.social.dynamic.DynamicFragment
import client.core.module.common.task.BackgroundTask
import client.core.module.common.util.CallActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import tech.telbebex.livechat.app.api.chat.PopupMessage
import tech.telbebex.livechat.app.app.AppData
import tech.telbebex.livechat.app.app.MyApp
import tech.telbebex.livechat.app.app.StartExtra
import tech.telbebex.livechat.app.keepalive.GrayService
import tech.telbebex.livechat.app.keepalive.WhiteService
import tech.telbebex.livechat.app.other.WelcomeActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = TestSupport.startServer()
    private val app = RuntimeEnvironment.getApplication()
    private val icons = listOf(R.id.ivHome to R.drawable.icon_home_selected, R.id.ivDynamic to R.drawable.icon_dynamic_selected,
        R.id.ivAppoint to R.drawable.icon_appoint_selected, R.id.ivChat to R.drawable.icon_chat_selected,
        R.id.ivMe to R.drawable.icon_me_selected)
    private val texts = listOf(R.id.tvHome, R.id.tvDynamic, R.id.tvAppoint, R.id.tvChat, R.id.tvMe)

    @After
    fun stop() {
        BackgroundTask.pause()
        server.stop()
    }

    private fun start(mobile: String = "13800000001", intent: Intent = Intent()) = run {
        TestSupport.signIn(mobile)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** Only tab [index] shows its selected icon and primary-coloured text. */
    private fun assertTab(a: MainActivity, index: Int) = assertEquals(listOf(index) to listOf(index), (0..4).filter {
        shadowOf(a.v<ImageView>(icons[it].first).drawable).createdFromResId == icons[it].second
    } to (0..4).filter { a.v<TextView>(texts[it]).currentTextColor == ContextCompat.getColor(a, R.color.colorPrimary) })

    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    private fun badge(a: MainActivity) = a.v<TextView>(R.id.unreadBadge)

    private fun lightStatusBar(a: MainActivity) =
        a.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0

    private fun setLastBack(time: Long) =
        MainActivity::class.java.getDeclaredField("lastBackPressTime").apply { isAccessible = true }.setLong(null, time)

    @Test
    fun m1OpensOnHomeWithServicesAndReceiver() {
        val controller = start()
        assertTab(controller.get(), 0)
        assertEquals(WhiteService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(GrayService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(1, shadowOf(app).registeredReceivers.size)
        controller.destroy()
        assertEquals(0, shadowOf(app).registeredReceivers.size)
        val chat = start(intent = Intent().putExtra("page", "chat")).get()
        assertTab(chat, 3)
    }

    @Test
    fun m2WithoutUserGoesToWelcome() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        assertTrue(controller.get().isFinishing)
        assertEquals(WelcomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        controller.destroy()
    }

    @Test
    fun m3TeenModeShowsDialogAndPausesBackgroundWork() {
        val controller = start("13800000002")
        val first = TeenModeDialog.current!!
        assertTrue(first.dialog!!.isShowing())
        assertFalse(BackgroundTask.resumed)
        assertEquals("小红", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.teenModeNickname)!!.text)
        controller.pause().resume()
        assertFalse(first.dialog!!.isShowing())
        assertTrue(TeenModeDialog.current!!.dialog!!.isShowing())
        start().pause().resume()
        assertTrue(BackgroundTask.resumed)
    }

    @Test
    fun m4LoadsValidPopupMessages() {
        PopupMessageStore.save(1, listOf(PopupMessage(true, "a"), PopupMessage(false, "b"), PopupMessage(true, "c")))
        start()
        assertEquals(listOf("a", "c"), PopupMessageStore.messages.map { it.content })
        assertEquals("""[{"valid":true,"content":"a"},{"valid":true,"content":"c"}]""",
            MyApp.prefs().getString("spPopupMessage:1", null))
    }

    @Test
    fun m5ShowsNotificationContent() {
        AppData.notificationContent = "系统维护"
        start()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("通知消息", dialog.findViewById<TextView>(R.id.dialogTitle)!!.text)
        assertEquals("系统维护", dialog.findViewById<TextView>(R.id.dialogMessage)!!.text)
    }

    @Test
    fun m6SwitchesTabs() {
        val a = start("13800000003").get()
        val fm = a.supportFragmentManager
        a.v<View>(R.id.layoutDynamic).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTab(a, 1)
        assertEquals(1, a.viewModel().currentTab.value)
        assertTrue(fm.fragments.single { it is HomeFragment }.isHidden)
        assertFalse(fm.fragments.single { it is DynamicFragment }.isHidden)
        assertFalse(lightStatusBar(a))
        a.v<View>(R.id.appointEntry).performClick()
        assertTab(a, 2)
        BackgroundTask.pause()
        UnreadCounter.unreadCount.value = 0
        a.v<View>(R.id.layoutChat).performClick()
        TestSupport.await { badge(a).text == "99+" }
        a.v<View>(R.id.layoutHome).performClick()
        assertTab(a, 0)
        assertTrue(lightStatusBar(a))
    }

    @Test
    fun m7BadgeShowsServerUnreadCount() {
        val a = start().get()
        TestSupport.await { badge(a).text == "7" && badge(a).visibility == View.VISIBLE }
        UnreadCounter.unreadCount.value = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        TestSupport.await { badge(a).text == "7" }
    }

    @Test
    fun m8GalleryOpensWhileMainIsCurrentAndBackClosesIt() {
        val a = start().get()
        val event = GalleryEvent(listOf(PopupMessage(true, "a"), PopupMessage(true, "b")), 1, 0)
        a.viewModel().galleryEvent.value = event
        assertEquals(View.VISIBLE, a.binding().galleryView.visibility)
        assertEquals("b", a.binding().galleryView.content.text)
        a.onBackPressed()
        assertEquals(View.GONE, a.binding().galleryView.visibility)
        assertNull(ShadowToast.getTextOfLatestToast())
        Robolectric.buildActivity(CallActivity::class.java).setup()
        a.viewModel().galleryEvent.value = event
        assertEquals(View.GONE, a.binding().galleryView.visibility)
    }

    @Test
    fun m9BackTwiceExits() {
        setLastBack(0)
        val a = start().get()
        a.onBackPressed()
        assertEquals("再按一次，退出应用", ShadowToast.getTextOfLatestToast())
        a.onBackPressed()
        assertTrue(a.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun m10CallFromNotificationOpensCallScreen() {
        AppData.startExtra = StartExtra(1, """{"type":2,"from":"小红"}""")
        start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CallActivity::class.java.name, intent.component!!.className)
        val call = Robolectric.buildActivity(CallActivity::class.java, intent).setup().get()
        assertEquals("小红", call.v<TextView>(R.id.callFrom).text)
        assertEquals("视频来电", call.v<TextView>(R.id.callType).text)
        call.v<View>(R.id.hangUp).performClick()
        assertTrue(call.isFinishing)
    }

    @Test
    fun m11ScreenReceiverPausesAndResumes() {
        start()
        fun send(action: String) {
            app.sendBroadcast(Intent(action))
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(Intent.ACTION_SCREEN_OFF)
        assertFalse(BackgroundTask.resumed)
        send(Intent.ACTION_SCREEN_ON)
        assertFalse(BackgroundTask.resumed)
        send(Intent.ACTION_USER_PRESENT)
        assertTrue(BackgroundTask.resumed)
        send(Intent.ACTION_SCREEN_OFF)
        TestSupport.signIn("13800000002")
        send(Intent.ACTION_USER_PRESENT)
        assertFalse(BackgroundTask.resumed)
    }

    @Test
    fun m12RecreationRemovesTheOldFragments() {
        val controller = start()
        controller.get().v<View>(R.id.layoutDynamic).performClick()
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, controller.get().supportFragmentManager.fragments.size)
        assertTab(controller.get(), 0)
    }

    @Test
    fun badgeText() {
        val a = start().get()
        BackgroundTask.pause()
        for ((count, text) in listOf(0L to null, 7L to "7", 99L to "99", 100L to "99+", 150L to "99+")) {
            UnreadCounter.unreadCount.value = count
            assertEquals(text, badge(a).text?.toString()?.ifEmpty { null })
            assertEquals(if (text == null) View.GONE else View.VISIBLE, badge(a).visibility)
        }
    }

    @Test
    fun popupMessagesAreWrittenBackOnlyWhenOneWasDropped() {
        val allValid = """[ {"valid":true,"content":"a"} ]"""
        MyApp.prefs().edit().putString("spPopupMessage:1", allValid).commit()
        start()
        assertEquals(allValid, MyApp.prefs().getString("spPopupMessage:1", null))
        assertEquals(1, PopupMessageStore.messages.size)
        MyApp.prefs().edit().remove("spPopupMessage:1").commit()
        start()
        assertTrue(PopupMessageStore.messages.isEmpty())
    }

    @Test
    fun backExitsOnlyWithinTwoSeconds() {
        val a = start().get()
        setLastBack(System.currentTimeMillis() - 2500)
        a.onBackPressed()
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(a.isFinishing)
        setLastBack(System.currentTimeMillis() - 1500)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
