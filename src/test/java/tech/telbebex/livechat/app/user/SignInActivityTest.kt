package tech.telbebex.livechat.app.user

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.overlay.FloatingWidget
import com.mob.MobSDK
import com.mob.secverify.SecVerify
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import tech.telbebex.livechat.app.MainActivity
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.TestSupport
import tech.telbebex.livechat.app.TestSupport.await
import tech.telbebex.livechat.app.api.Api
import tech.telbebex.livechat.app.app.AppData
import tech.telbebex.livechat.app.app.MyApp
import tech.telbebex.livechat.app.other.WelcomeActivity

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {
    private val server = TestSupport.startServer()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var a: SignInActivity

    @After
    fun stop() = server.stop()

    /** Starts the app at WelcomeActivity, which loads the config, and opens the screen it asks for. */
    private fun open() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).create().get()
        await { welcome.isFinishing }
        a = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        await { a.binding.interestList.childCount == 8 }
    }

    private fun click(id: Int) = a.findViewById<View>(id).performClick()

    private fun dialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    private fun positive() = dialog(R.id.dialogPositive).performClick()

    private fun message() = (dialog(R.id.dialogMessage) as TextView).text.toString()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString()

    private fun signIn(username: String, password: String) {
        a.binding.username.setText(username)
        a.binding.password.setText(password)
        click(R.id.loginButton)
        positive()
    }

    private fun awaitMain(mobile: String) {
        await { a.isFinishing }
        assertEquals(mobile, AppData.currentUser!!.mobile)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    private fun oneKey(token: String) {
        SecVerify.token = token
        click(R.id.oneKeyButton)
    }

    @Test
    fun s1OpenStartsSdksLocationWidgetAndOptions() {
        MobSDK.initialized = false
        open()
        assertTrue(MobSDK.initialized)
        assertTrue(a.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        assertTrue(a.locationClient.isStarted)
        assertSame(a.findViewById(android.R.id.content), FloatingWidget.instance!!.view!!.parent)
    }

    @Test
    fun s2PasswordSignInChecksFieldsThenOpensMain() {
        open()
        click(R.id.loginButton)
        assertEquals("请输入手机号或账号ID", toast())
        a.binding.username.setText("13800000001")
        a.binding.password.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals("请输入密码", toast())
        a.binding.password.setText("123456")
        a.binding.password.onEditorAction(EditorInfo.IME_ACTION_GO)
        positive()
        awaitMain("13800000001")
    }

    @Test
    fun s3UnknownAccountOpensSignUpWithPhone() {
        open()
        oneKey("token-13800000009")
        await { a.findViewById<View>(R.id.signUpPanel).isShown }
        assertEquals("13800000009", a.binding.signUpPhone.text.toString())
    }

    @Test
    fun s4SmsLoginNeedsPolicyThenSignsInWithCode() {
        open()
        click(R.id.toSmsLogin)
        a.binding.smsPhone.setText("13800000001")
        click(R.id.smsLoginButton)
        assertEquals("请同意用户协议和隐私协议", toast())
        click(R.id.smsCodeButton)
        await { a.smsCountDownTimer != null }
        assertEquals("60s", a.binding.smsCodeButton.text.toString())
        a.binding.smsCode.setText(server.smsCodes["13800000001"])
        a.binding.policy.isChecked = true
        click(R.id.smsLoginButton)
        positive()
        awaitMain("13800000001")
    }

    @Test
    fun s5SignUpFailsWithoutInterestsThenSucceeds() {
        open()
        oneKey("token-13800000009")
        await { a.viewModel.showSignUpUI }
        click(R.id.maleButton)
        assertTrue(a.binding.nickname.text.toString() in a.viewModel.maleNames!!)
        click(R.id.signUpButton)
        await { toast() == "请选择1到4个兴趣" }
        assertNull(a.viewModel.sigInRequest.mobVerify)
        a.binding.interestList.getChildAt(1).performClick()
        click(R.id.signUpButton)
        awaitMain("13800000009")
        assertEquals("注册成功", toast())
        assertTrue(MyApp.preferences().getBoolean("INSTALLED", false))
    }

    @Test
    fun s6OneKeySignsInWithTheCarrierToken() {
        open()
        oneKey("token-13800000001")
        awaitMain("13800000001")
    }

    @Test
    fun s7WeChatBroadcastSignsInAndEmptyCodeIsIgnored() {
        open()
        app.sendBroadcast(Intent("WeChatSignIn").putExtra("WeChatCode", "").setPackage(app.packageName))
        ShadowLooper.idleMainLooper()
        assertNull(a.viewModel.sigInRequest.weChatUser)
        app.sendBroadcast(Intent("WeChatSignIn").putExtra("WeChatCode", "wx-1").setPackage(app.packageName))
        awaitMain("13800000001")
    }

    @Test
    fun s8QqResultSignsIn() {
        open()
        click(R.id.qqButton)
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(11101, request.requestCode)
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("openid", "qq-1").putExtra("access_token", "t"))
        awaitMain("13800000001")
    }

    @Test
    fun s9FirstFixWithCityIsSavedAndStopsLocation() {
        open()
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.5; longitude = 114.0 }
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.simulateLocation(fix)
        ShadowLooper.idleMainLooper()
        assertTrue(a.locationClient.isStarted)
        shadowOf(a.locationClient.geocoder).setFromLocation(listOf(Address(Locale.CHINA).apply { locality = "深圳市" }))
        locations.simulateLocation(fix)
        ShadowLooper.idleMainLooper()
        assertFalse(a.locationClient.isStarted)
        assertTrue(MyApp.preferences().getString("location", "")!!.contains("\"cityOfGPS\":\"深圳市\""))
    }

    @Test
    fun s10BackFromSmsFormReturnsToPasswordLogin() {
        open()
        click(R.id.toSmsLogin)
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(a.findViewById<View>(R.id.signInPanel).isShown)
    }

    @Test
    fun s11DenyingPermissionsClosesTheScreen() {
        open()
        a.binding.username.setText("13800000001")
        a.binding.password.setText("123456")
        click(R.id.loginButton)
        dialog(R.id.dialogNegative).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun s12CopyWeChatFromSupportDialog() {
        open()
        repeat(3) { Api.post<Any>("/user/smsCode", mapOf("phone" to "13800000005"), Any::class.java) }
        click(R.id.toSmsLogin)
        a.binding.smsPhone.setText("13800000005")
        click(R.id.smsCodeButton)
        await { a.keFuDialog?.isShowing() == true }
        assertEquals("短信验证码发送失败，请添加客服微信获取短信验证码", (dialog(R.id.tip) as TextView).text)
        (dialog(R.id.recyclerView) as RecyclerView).getChildAt(1).findViewById<View>(R.id.copy).performClick()
        assertFalse(a.keFuDialog!!.isShowing())
        assertEquals("kefu002", clipboard())
        assertEquals("微信号已复制，请打开微信联系客服", toast())
    }

    @Test
    fun signInCodesPickTheirDialogs() {
        open()
        signIn("13900000000", "123456")
        await { message() == "尚未注册" }
        positive()
        assertTrue(a.viewModel.showSignUpWeChatUI)
        for (code in 1..4) {
            a.switchToPasswordLogin()
            signIn("13800000001", "wrong")
            await { message() == if (code == 4) "密码错误,请使用短信验证码登录" else "密码错误,请重试或者使用短信验证码登录" }
            positive()
            assertEquals(5, a.viewModel.sigInRequest.type)
        }
        a.switchToPasswordLogin()
        signIn("13800000001", "wrong")
        await { message().startsWith("密码错误次数太多,设备已锁定") }
        positive()
        assertEquals("kefu001", clipboard())
    }

    @Test
    fun otherFailureCodesShowTheIpLockedDialog() {
        open()
        repeat(10) { Api.post<Any>("/user/signIn", mapOf("username" to "1380000000${it % 3 + 1}"), Any::class.java) }
        signIn("13800000001", "123456")
        await { message().startsWith("密码错误次数太多,ip已锁定") }
    }

    @Test
    fun atMostFourInterestsAreSelected() {
        open()
        (1..5).forEach { a.toggleSelection(it) }
        assertEquals(listOf(1, 2, 3, 4), a.viewModel.selectedInterests)
        a.toggleSelection(2)
        a.toggleSelection(5)
        assertEquals(listOf(1, 3, 4, 5), a.viewModel.selectedInterests)
        assertEquals(listOf(50, 0), listOf(4, 1).map { a.viewModel.interests[it].color ushr 24 })
    }

    @Test
    fun smsCodeAnswerToastsOrCountsDown() {
        open()
        click(R.id.toSmsLogin)
        a.binding.smsPhone.setText("123")
        click(R.id.smsCodeButton)
        await { toast() == "手机号格式错误" }
        assertNull(a.smsCountDownTimer)
        a.binding.smsPhone.setText("13800000006")
        click(R.id.smsCodeButton)
        await { a.smsCountDownTimer != null }
        assertFalse(a.binding.smsCodeButton.isEnabled)
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertNull(a.smsCountDownTimer)
        assertEquals("获取验证码", a.binding.smsCodeButton.text.toString())
    }
}
