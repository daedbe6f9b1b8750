/*
 * Drives SignInActivity under Robolectric against a fresh, signed-out server for each test,
 * covering password, SMS, one-key, WeChat and QQ sign-in, sign-up, location and back handling.
 * open loads the config straight from the server before the activity is built, then waits until
 * the interest list exists. Tests feed the stubs directly: SecVerify.token for one-key, a
 * broadcast for WeChat and an activity result for QQ. Each successful path ends in inMain, which
 * checks the stored user and the launch of MainActivity.
 */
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
    private lateinit var activity: SignInActivity
    private val binding get() = activity.binding
    private val user1 = "13800000001"

    // MobSDK is a process-wide object that outlives each test, so it is reset here for opening to
    // see the activity call init again.
    @Before fun open() {
        MobSDK.initialized = false
        AppData.appConfig = Api.post<AppConfig>("/config", null, AppConfig::class.java).data
        activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        await { binding.interestList.childCount > 0 }
    }

    @After fun stop() = server.stop()

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()
    private fun tapDialog(id: Int = R.id.dialogPositive) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    private fun see(text: String) = await { text in ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogMessage).text }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun copied() = app.getSystemService(ClipboardManager::class.java).text.toString()
    // StubServer allows three codes per phone, so five direct requests spend the allowance and the
    // next request from the screen gets -2.
    private fun post5(path: String, body: Any) = repeat(5) { Api.post<Any>(path, body, Any::class.java) }

    // Each attempt is expected to raise a dialog before the request; button chooses the answer,
    // and deny shows that the negative one finishes the activity.
    private fun login(user: String, password: String, button: Int = R.id.dialogPositive) {
        activity.switchToPasswordLogin()
        binding.username.setText(user)
        binding.password.setText(password)
        tap(R.id.loginButton)
        tapDialog(button)
    }

    private fun smsCode(phone: String) {
        tap(R.id.toSmsLogin)
        binding.smsPhone.setText(phone)
        tap(R.id.smsCodeButton)
    }

    private fun oneKey(phone: String) {
        SecVerify.token = "token-$phone"
        tap(R.id.oneKeyButton)
    }

    // MainActivity is looked for on the application's shadow, so the launch has to go through the
    // application context.
    private fun inMain(mobile: String = user1) {
        await { activity.isFinishing }
        assertEquals(mobile, AppData.currentUser!!.mobile)
        assertEquals(".MainActivity", shadowOf(app).nextStartedActivity.component!!.shortClassName)
    }

    @Test fun opening() {
        assertTrue(MobSDK.initialized && activity.locationClient.isStarted && activity.window.statusBarColor == 0)
        assertSame(activity.findViewById(android.R.id.content), FloatingWidget.instance!!.view!!.parent)
    }

    @Test fun password() {
        activity.switchToPasswordLogin()
        tap(R.id.loginButton)
        assertEquals("请输入手机号或账号ID", toast())
        binding.username.setText(user1)
        binding.password.onEditorAction(IME_ACTION_GO)
        assertEquals("请输入密码", toast())
        binding.password.setText("123456")
        binding.password.onEditorAction(IME_ACTION_GO)
        tapDialog()
        inMain()
    }

    /** Answers -7, -1..-4, then -5 and the others. */
    @Test fun serverCodes() {
        // An unknown account answers -7 before any failure is counted. The five wrong passwords
        // for user1 then count 1 to 5 in StubServer.passwordSignIn, and the fifth locks the
        // device. Five failures from one IP stay under the limit of ten. After each of the first
        // four, confirming is expected to leave the request on type 5, which is SMS; after the
        // lock it is expected to return to type 1.
        login("13900000000", "123456")
        see("尚未注册")
        tapDialog()
        assertTrue(activity.viewModel.showSignUpWeChatUI)
        for (code in 1..5) {
            login(user1, "wrong")
            see(when (code) { 4 -> "请使用短信"; 5 -> "设备已锁定"; else -> "请重试" })
            tapDialog()
            assertEquals(if (code < 5) 5 else 1, activity.viewModel.sigInRequest.type)
        }
        assertEquals("kefu001", copied())
    }

    @Test fun code5() {
        oneKey("13800000009")
        await { activity.findViewById<View>(R.id.signUpPanel).isShown && binding.signUpPhone.text == "13800000009" }
    }

    @Test fun sms() {
        smsCode("123")
        // "123" fails the server's 1 followed by ten digits pattern, so no countdown may start.
        await { toast() == "手机号格式错误" && activity.smsCountDownTimer == null }
        smsCode(user1)
        await { binding.smsCodeButton.text == "60s" }
        // Moving the main looper past 60 seconds runs the countdown to its end, which must clear
        // the timer and re-enable the button.
        idleMainLooper(61, SECONDS)
        assertTrue(binding.smsCodeButton.isEnabled && activity.smsCountDownTimer == null)
        binding.smsCode.setText(server.smsCodes[user1])
        tap(R.id.smsLoginButton)
        assertEquals("请同意用户协议和隐私协议", toast())
        tap(R.id.policy)
        tap(R.id.smsLoginButton)
        tapDialog()
        inMain()
    }

    @Test fun signUp() {
        oneKey("13800000009")
        await { activity.viewModel.showSignUpUI }
        tap(R.id.maleButton)
        tap(R.id.signUpButton)
        await { activity.viewModel.sigInRequest.mobVerify == null && toast() == "请选择1到4个兴趣" }
        // The fifth tap, on row 4, is expected to be refused at four interests. Row 1 is then
        // dropped and row 4 taken, leaving rows 0, 2, 3 and 4, which the assertion expects as ids
        // 1, 3, 4 and 5.
        for (i in listOf(0, 1, 2, 3, 4, 1, 4)) binding.interestList.getChildAt(i).performClick()
        assertEquals(listOf(1, 3, 4, 5), activity.viewModel.selectedInterests)
        tap(R.id.signUpButton)
        inMain("13800000009")
        assertEquals("注册成功", toast())
        assertTrue(MyApp.preferences().getBoolean("INSTALLED", false))
    }

    @Test fun oneKeyLogin() {
        oneKey(user1)
        inMain()
    }

    @Test fun weChat() {
        val send = { code: String -> app.sendBroadcast(Intent("WeChatSignIn").putExtra("WeChatCode", code)) }
        // An empty code must be ignored; idling the main looper delivers the broadcast before the
        // check.
        send("")
        idleMainLooper()
        assertNull(activity.viewModel.sigInRequest.weChatUser)
        send("wx-1")
        inMain()
    }

    @Test fun qq() {
        tap(R.id.qqButton)
        val request = shadowOf(activity).nextStartedActivityForResult
        // The result goes back under the request's own intent, and the openid must match the qq
        // field of user1's record on the server.
        shadowOf(activity).receiveResult(request.intent, RESULT_OK, Intent().putExtra("openid", "qq-1").putExtra("access_token", "t"))
        inMain()
    }

    @Test fun location() {
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        shadowOf(activity.locationClient.geocoder).setFromLocation(listOf(Address(null).apply { locality = "深圳" }))
        locations.simulateLocation(Location("gps"))
        await { !activity.locationClient.isStarted && "深圳" in MyApp.preferences().getString("location", "")!! }
    }

    @Test fun back() {
        tap(R.id.toSmsLogin)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null) && activity.findViewById<View>(R.id.signInPanel).isShown)
    }

    @Test fun deny() {
        login(user1, "123456", R.id.dialogNegative)
        assertTrue(activity.isFinishing)
    }

    @Test fun copyWeChat() {
        // These requests are made outside the screen, so the code sent from the screen is the
        // sixth; its failure is expected to open keFuDialog.
        post5("/user/smsCode", mapOf("phone" to "13800000005"))
        smsCode("13800000005")
        await { activity.keFuDialog != null }
        tapDialog(R.id.btnCopy)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("kefu001", copied())
    }
}
