package tech.telbebex.livechat.app.user

import android.app.Activity.RESULT_OK
import android.content.*
import android.location.*
import android.view.*
import android.view.inputmethod.EditorInfo.IME_ACTION_GO
import android.widget.TextView
import app.overlay.FloatingWidget
import com.mob.MobSDK
import com.mob.secverify.SecVerify
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.TestSupport
import tech.telbebex.livechat.app.TestSupport.await
import tech.telbebex.livechat.app.api.Api
import tech.telbebex.livechat.app.app.*

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {
    private val server = TestSupport.startServer()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var a: SignInActivity
    private val b get() = a.binding
    private val user1 = "13800000001"

    @Before fun open() {
        MobSDK.initialized = false
        AppData.appConfig = Api.post<AppConfig>("/config", null, AppConfig::class.java).data
        a = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        await { b.interestList.childCount > 0 }
    }

    @After fun stop() = server.stop()

    private fun tap(id: Int) = a.findViewById<View>(id).performClick()
    private fun tapDialog(id: Int = R.id.dialogPositive) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    private fun see(text: String) = await { text in ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogMessage).text }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun copied() = app.getSystemService(ClipboardManager::class.java).text.toString()
    private fun post5(path: String, body: Any) = repeat(5) { Api.post<Any>(path, body, Any::class.java) }

    private fun login(user: String, password: String, button: Int = R.id.dialogPositive) {
        a.switchToPasswordLogin()
        b.username.setText(user)
        b.password.setText(password)
        tap(R.id.loginButton)
        tapDialog(button)
    }

    private fun smsCode(phone: String) {
        tap(R.id.toSmsLogin)
        b.smsPhone.setText(phone)
        tap(R.id.smsCodeButton)
    }

    private fun oneKey(phone: String) {
        SecVerify.token = "token-$phone"
        tap(R.id.oneKeyButton)
    }

    private fun inMain(mobile: String = user1) {
        await { a.isFinishing }
        assertEquals(mobile, AppData.currentUser!!.mobile)
        assertEquals(".MainActivity", shadowOf(app).nextStartedActivity.component!!.shortClassName)
    }

    @Test fun s1Open() {
        assertTrue(MobSDK.initialized && a.locationClient.isStarted && a.window.statusBarColor == 0)
        assertSame(a.findViewById(android.R.id.content), FloatingWidget.instance!!.view!!.parent)
    }

    @Test fun s2Password() {
        a.switchToPasswordLogin()
        tap(R.id.loginButton)
        assertEquals("请输入手机号或账号ID", toast())
        b.username.setText(user1)
        b.password.onEditorAction(IME_ACTION_GO)
        assertEquals("请输入密码", toast())
        b.password.setText("123456")
        b.password.onEditorAction(IME_ACTION_GO)
        tapDialog()
        inMain()
    }

    /** Answers -7, -1..-4, then -5 and the others. */
    @Test fun s2ServerCodes() {
        login("13900000000", "123456")
        see("尚未注册")
        tapDialog()
        assertTrue(a.viewModel.showSignUpWeChatUI)
        for (code in 1..5) {
            login(user1, "wrong")
            see(when (code) { 4 -> "请使用短信"; 5 -> "设备已锁定"; else -> "请重试" })
            tapDialog()
            assertEquals(if (code < 5) 5 else 1, a.viewModel.sigInRequest.type)
        }
        assertEquals("kefu001", copied())
    }

    @Test fun s3Code5() {
        oneKey("13800000009")
        await { a.findViewById<View>(R.id.signUpPanel).isShown && b.signUpPhone.text == "13800000009" }
    }

    @Test fun s4Sms() {
        smsCode("123")
        await { toast() == "手机号格式错误" && a.smsCountDownTimer == null }
        smsCode(user1)
        await { b.smsCodeButton.text == "60s" }
        idleMainLooper(61, SECONDS)
        assertTrue(b.smsCodeButton.isEnabled && a.smsCountDownTimer == null)
        b.smsCode.setText(server.smsCodes[user1])
        tap(R.id.smsLoginButton)
        assertEquals("请同意用户协议和隐私协议", toast())
        tap(R.id.policy)
        tap(R.id.smsLoginButton)
        tapDialog()
        inMain()
    }

    @Test fun s5SignUp() {
        oneKey("13800000009")
        await { a.viewModel.showSignUpUI }
        tap(R.id.maleButton)
        tap(R.id.signUpButton)
        await { a.viewModel.sigInRequest.mobVerify == null && toast() == "请选择1到4个兴趣" }
        for (i in listOf(0, 1, 2, 3, 4, 1, 4)) b.interestList.getChildAt(i).performClick()
        assertEquals(listOf(1, 3, 4, 5), a.viewModel.selectedInterests)
        tap(R.id.signUpButton)
        inMain("13800000009")
        assertEquals("注册成功", toast())
        assertTrue(MyApp.preferences().getBoolean("INSTALLED", false))
    }

    @Test fun s6OneKey() {
        oneKey(user1)
        inMain()
    }

    @Test fun s7WeChat() {
        val send = { code: String -> app.sendBroadcast(Intent("WeChatSignIn").putExtra("WeChatCode", code)) }
        send("")
        idleMainLooper()
        assertNull(a.viewModel.sigInRequest.weChatUser)
        send("wx-1")
        inMain()
    }

    @Test fun s8QQ() {
        tap(R.id.qqButton)
        val request = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(request.intent, RESULT_OK, Intent().putExtra("openid", "qq-1").putExtra("access_token", "t"))
        inMain()
    }

    @Test fun s9Location() {
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        shadowOf(a.locationClient.geocoder).setFromLocation(listOf(Address(null).apply { locality = "深圳" }))
        locations.simulateLocation(Location("gps"))
        await { !a.locationClient.isStarted && "深圳" in MyApp.preferences().getString("location", "")!! }
    }

    @Test fun s10Back() {
        tap(R.id.toSmsLogin)
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null) && a.findViewById<View>(R.id.signInPanel).isShown)
    }

    @Test fun s11Deny() {
        login(user1, "123456", R.id.dialogNegative)
        assertTrue(a.isFinishing)
    }

    @Test fun s12CopyWeChat() {
        post5("/user/smsCode", mapOf("phone" to "13800000005"))
        smsCode("13800000005")
        await { a.keFuDialog != null }
        tapDialog(R.id.btnCopy)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("kefu001", copied())
    }
}
