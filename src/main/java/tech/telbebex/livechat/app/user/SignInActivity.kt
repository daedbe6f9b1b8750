/*
 * Drives the sign-in screen: it gathers password, SMS-code, one-key phone verification and WeChat
 * or QQ sign-in input into one SignInViewModel request, then reacts to the view model's responses.
 * initData must run first, because it creates the location client, the QQ listener and the WeChat
 * receiver that later lifecycle methods use. It also installs one observer that switches on each
 * response's protocol number to navigate, swap panels, show error dialogs or start the SMS
 * countdown. Panel switches only change view-model flags and the request type, then rebind the
 * view model so the layout picks them up. Location fixes are cached in locationInfo and attached
 * to the request only when sign-in is attempted.
 */
package tech.telbebex.livechat.app.user

import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.mob.MobSDK
import com.mob.secverify.SecVerify
import com.tencent.tauth.Tencent

import app.overlay.FloatingWidget
import app.overlay.widget.FloatingWidgetShowTask

import immersive.bar.core.ImmersiveBar

import shared.lib.core.app.ApkUtils
import shared.lib.core.app.adapter.KeFuWeChatAdapter
import shared.lib.core.app.adapter.QqUiListener
import shared.lib.core.app.base.BaseActivity
import shared.lib.core.app.databinding.ActivitySignInBinding
import shared.lib.core.app.databinding.DialogDepositKefuBinding
import shared.lib.core.app.dialog.CommonDialog
import shared.lib.core.app.dialog.SdkFlags
import shared.lib.core.app.listener.WeChatCopyListener
import shared.lib.core.app.user.CopyWeChatCancelListener
import shared.lib.core.app.user.CopyWeChatListener
import shared.lib.core.app.user.KeFuDialogConfirmListener
import shared.lib.core.app.user.OneKeyPreVerifyCallback
import shared.lib.core.app.user.OneKeyVerifyCallback
import shared.lib.core.app.user.RegisterCancelListener
import shared.lib.core.app.user.SignInRegisterListener
import shared.lib.core.app.user.SignInViewModel
import shared.lib.core.app.user.SmsCountDownTimer
import shared.lib.core.app.user.SmsLoginCancelListener
import shared.lib.core.app.user.SmsLoginListener
import shared.lib.core.app.util.BaiduLocation
import shared.lib.core.app.util.DeviceInfoHelper
import shared.lib.core.app.util.GsonUtils
import shared.lib.core.app.util.KeyboardUtils
import shared.lib.core.app.util.NavFactory
import shared.lib.core.app.util.PermissionDialog
import shared.lib.core.app.util.SessionManager
import shared.lib.core.app.util.TextChecks
import shared.lib.core.app.util.ToastUtils

import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.api.Response
import tech.telbebex.livechat.app.api.other.LocationInfo
import tech.telbebex.livechat.app.api.user.User
import tech.telbebex.livechat.app.app.AppData
import tech.telbebex.livechat.app.app.MyApp

import timber.log.Timber

class SignInActivity : BaseActivity<SignInViewModel, ActivitySignInBinding>(), WeChatCopyListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_in
    }

    override fun getViewModelClass(): Class<SignInViewModel> {
        return SignInViewModel::class.java
    }

    override fun initData() {
        SdkFlags.disabled = false

        // Double-checked locking creates the shared FloatingWidget at most once, even if several
        // threads reach this point together; the outer check skips the lock once the instance
        // exists.
        if (FloatingWidget.instance == null) {
            synchronized(FloatingWidget::class.java) {
                if (FloatingWidget.instance == null) {
                    FloatingWidget.instance = FloatingWidget()
                }
            }
        }
        val floatingWidget = FloatingWidget.instance!!
        // Posting to the main looper runs the show task as a later message rather than inside
        // initData.
        Handler(Looper.getMainLooper()).post(FloatingWidgetShowTask(floatingWidget))

        // AppData.appConfig must already be loaded here, since it is dereferenced with !!; the SDK
        // is initialised only when a mob config exists and is enabled.
        val mobConfig = AppData.appConfig!!.mobConfig
        if (mobConfig != null && mobConfig.enable) {
            MobSDK.init(this, mobConfig.appKey, mobConfig.appSecret)
        }

        ImmersiveBar.setup(this, true)

        qqListener = QqUiListener()
        wechatBroadcastReceiver = WeChatReceiver()

        val locationListener = object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                // Fixes without a city are ignored, so the client keeps running until a fix with a
                // city arrives.
                if (location == null || location.city.isNullOrBlank()) {
                    return
                }
                locationInfo.longitude = location.longitude
                locationInfo.latitude = location.latitude
                locationInfo.provinceOfGPS = location.province
                locationInfo.cityOfGPS = location.city
                locationInfo.addrStr = location.addrStr

                // The fix is also persisted as JSON under the "location" preference key, outside
                // this screen's lifetime.
                MyApp.preferences().edit()
                        .putString("location", GsonUtils.toJson(locationInfo))
                        .apply()

                // Stopping after the first usable fix is why onDestroy checks isStarted before
                // stopping again.
                locationClient.stop()
            }
        }

        locationClient = BaiduLocation.create(this, locationListener)
        locationClient.start()

        // Only the keyboard's Go action triggers a login, and attemptLogin's result tells the
        // editor whether the action was handled; any other action returns false and keeps the
        // default behaviour.
        binding.password.setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_GO) {
                attemptLogin()
            } else false
        })

        viewModel.init()

        viewModel.deviceInfo = DeviceInfoHelper.getDeviceInfo(this)

        // 设置数据绑定
        binding.setActivity(this)
        binding.setViewModel(viewModel)

        // Every view-model response arrives here, and protocol picks the handler: 1 is the sign-in
        // result, 2 the SMS-code result, 3 the registration result, and 4 only refreshes the
        // binding.
        viewModel.responseLiveData.observe(this, Observer { it as Response<*>
            when (it.protocol) {
                1 -> {
                    val resp = it.data as Response<User>
                    if (resp.isSuccess) {
                        NavFactory.openMain()
                        finish()
                    } else if (resp.code == 5) {
                        viewModel.signUpRequest.phone = (resp.data as User).mobile
                        viewModel.run {
                            signUpRequest.type = sigInRequest.type

                            showSignInUI = false
                            showSignUpQQUI = false
                            showSignUpWeChatUI = false
                            showSignUpUI = true
                        }
                        binding.setViewModel(viewModel)
                    } else {
                        when {
                            // Code -7 offers a dialog whose positive button leads to registration.
                            resp.code == -7 -> {
                                val dialog = CommonDialog(this)
                                dialog.setTitle("提示")
                                dialog.setMessage("尚未注册")
                                dialog.setPositiveButton("去注册", SignInRegisterListener(this))
                                dialog.setNegativeButton(listener = RegisterCancelListener)
                                dialog.show()
                            }
                            // Codes -4 to -1 are password failures; -4 alone tells the user to
                            // switch to SMS login, while -3 to -1 also allow retrying the
                            // password.
                            resp.code in -4..-1 -> {
                                var message = "密码错误,请重试或者使用短信验证码登录"
                                if (resp.code == -4) {
                                    message = "密码错误,请使用短信验证码登录"
                                }
                                val dialog = CommonDialog(this)
                                dialog.setTitle("密码错误")
                                dialog.setMessage(message)
                                dialog.setPositiveButton("验证码登录",
                                        SmsLoginListener(this,
                                                message))
                                dialog.setNegativeButton(listener = SmsLoginCancelListener)
                                dialog.show()
                            }
                            else -> {
                                // Every other failure code gets a lockout message, -5 naming the
                                // device and the rest the IP; both read the first support WeChat
                                // id, so that list must not be empty here.
                                var message = "密码错误次数太多,ip已锁定,请联系客服。客服微信号：${AppData.appConfig!!.keFuWeChats[0]}"
                                if (resp.code == -5) {
                                    message = "密码错误次数太多,设备已锁定,请联系客服。客服微信号：${AppData.appConfig!!.keFuWeChats[0]}"
                                }
                                val dialog = CommonDialog(this)
                                dialog.setTitle("密码错误")
                                dialog.setMessage(message)
                                dialog.setPositiveButton("复制微信号",
                                        CopyWeChatListener(this,
                                                message))
                                dialog.setNegativeButton(listener = CopyWeChatCancelListener)
                                dialog.show()
                            }
                        }
                    }
                }
                2 -> handleSmsResponse(this, it.data as Response<*>)
                3 -> {
                    val resp = it.data as Response<*>
                    if (resp.isSuccess) {
                        ToastUtils.show("注册成功")
                        // The INSTALLED flag is written only on successful registration, before
                        // the session is marked signed in and the main screen opens.
                        MyApp.preferences().edit().putBoolean("INSTALLED", true).apply()
                        Timber.d("apkInfo: ${ApkUtils.apkInfo} 已使用")

                        SessionManager.instance.setSignedIn(true)
                        NavFactory.openMain()

                        finish()
                    } else {
                        // A failed registration clears stored third-party credentials and typed
                        // secrets, so a retry starts without reusing them.
                        viewModel.run {
                            sigInRequest.qqUser = null
                            sigInRequest.weChatUser = null
                            sigInRequest.mobVerify = null

                            sigInRequest.username = ""
                            sigInRequest.password = ""
                            sigInRequest.smsCode = ""
                        }
                        binding.setViewModel(viewModel)
                        ToastUtils.show(resp.message)
                    }
                }
                4 -> binding.setViewModel(viewModel)
            }
        })
    }

    /**
     * Position is 1-based, while interests is 0-based, hence position - 1. At most four interests
     * can be selected: with four chosen, tapping an unselected one does nothing, but tapping a
     * selected one still removes it. Selection swaps in a new Item with a translucent tint (alpha
     * 50), and deselection swaps in a fully transparent one (alpha 0).
     */
    fun toggleSelection(position: Int) {
        val selectedInterest = viewModel.selectedInterests.size == 4 && !viewModel.interests[position - 1].selected
        if (selectedInterest) {
            return
        }
        if (!viewModel.interests[position - 1].selected) {
            viewModel.selectedInterests.add(position)
            viewModel.interests[position - 1]= SignInViewModel.Item(true, Color.argb(50, 255, 107, 107))
        } else {
            viewModel.selectedInterests.remove(position)
            viewModel.interests[position - 1]= SignInViewModel.Item(false, Color.argb(0, 255, 107, 107))
        }

        // 绑定用户兴趣点列表数据
        binding.setViewModel(viewModel)
    }

    /**
     * onGranted runs only after the dialog reports every listed permission granted; denial closes
     * the whole activity instead of returning to the form.
     */
    fun requestPermissions(onGranted: () -> Unit) {
        val permissions = listOf(
                android.Manifest.permission.READ_PHONE_STATE,

                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,

                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE
        )

        val permissionDialog = PermissionDialog(this)
        permissionDialog.setTitle("APP授权提示")
        permissionDialog.setPermissions(permissions)
        permissionDialog.setOnGrantedListener { onGranted() }
        permissionDialog.setOnDeniedListener { finish() }
        permissionDialog.show()
    }

    /**
     * Type 1 marks a password login, the only type whose username and password attemptLogin
     * checks.
     */
    fun switchToPasswordLogin() {
        KeyboardUtils.hideKeyboard(this)

        viewModel.run {
            sigInRequest.type = 1

            showSignInUI = true
            showSignUpQQUI = false
            showSignUpWeChatUI = false
            showSignUpUI = false
        }

        // The flag was just set to true, so the sign-in background image is always restored on
        // this path.
        if (viewModel.showSignInUI) {
            val groundLayout = findViewById<View>(R.id.ground_layout) as RelativeLayout
            groundLayout.setBackgroundDrawable(ToastUtils.getDrawable(R.drawable.ground_background))
        }

        binding.setViewModel(viewModel)
    }

    /**
     * Type 5 needs the policy checkbox in attemptLogin; this route shows the showSignUpWeChatUI
     * panel on a white background.
     */
    fun switchToSmsLogin() {
        viewModel.run {
            sigInRequest.type = 5

            showSignInUI = false
            showSignUpQQUI = false
            showSignUpWeChatUI = true
            showSignUpUI = false
        }

        if (!viewModel.showSignInUI) {
            val groundLayout = findViewById<View>(R.id.ground_layout) as RelativeLayout
            groundLayout.setBackgroundColor(Color.WHITE)
        }

        binding.setViewModel(viewModel)
    }

    /**
     * Checked only for type 5 requests in attemptLogin.
     */
    var agreedToPolicy = false

    /**
     * Returns true whenever the local checks pass, even though the sign-in call waits for the
     * permission dialog. A denied permission finishes the activity rather than reporting false.
     */
    fun attemptLogin():Boolean {
        if (viewModel.sigInRequest.type == 1) {
            // 检查用户名不能为空
            if (TextChecks.isEmpty(viewModel.sigInRequest.username)) {
                ToastUtils.show("请输入手机号或账号ID")
                return false
            }

            // 检查密码不能为空
            if (TextChecks.isEmpty(viewModel.sigInRequest.password)) {
                ToastUtils.show("请输入密码")
                return false
            }
        }

        if (viewModel.sigInRequest.type == 5) {
            if (!agreedToPolicy) {
                ToastUtils.show("请同意用户协议和隐私协议")
                return false
            }
        }

        // Location, device, install and APK details plus the push channel id are filled in only
        // after permissions are granted, just before signIn. locationInfo may still be empty if no
        // fix has arrived yet.
        requestPermissions {
            val apkInfo = ApkUtils.loadApkInfo(this)

            viewModel.sigInRequest.locationInfo = locationInfo
            viewModel.sigInRequest.deviceInfo = DeviceInfoHelper.getDeviceInfo(this)
            viewModel.sigInRequest.installInfo = apkInfo.installInfo
            viewModel.sigInRequest.apkInfo = apkInfo
            viewModel.sigInRequest.baiduPushChannelId = AppData.baiduPushChannelId

            viewModel.signIn()
        }

        return true
    }

    lateinit var locationClient: LocationClient
    /**
     * Written by the location listener and read by attemptLogin; the same instance is reused, so
     * later fixes overwrite it in place.
     */
    val locationInfo = LocationInfo() // 地理定位信息

    /**
     * Gender 1 is male and 2 is female. The index floor(random * size) always falls in 0..size-1,
     * for example 0.37 * 10 gives index 3. The name lists must be non-null and non-empty.
     */
    fun randomizeNickname(isMale: Boolean) {
        KeyboardUtils.hideKeyboard(this)

        if (isMale) {
            viewModel.signUpRequest.gender = 1
            viewModel.randomMaleName = viewModel.maleNames!![(Math.random() * viewModel.maleNames!!.size).toInt()]
        } else {
            viewModel.signUpRequest.gender = 2
            viewModel.randomFemaleName = viewModel.femaleNames!![(Math.random() * viewModel.femaleNames!!.size).toInt()]
        }

        // 绑定性别
        binding.setViewModel(viewModel)
    }

    lateinit var qqListener: QqUiListener
    lateinit var wechatBroadcastReceiver: WeChatReceiver

    /**
     * Receives the WeChat authorisation code broadcast under the "WeChatSignIn" action registered
     * in onResume, and ignores intents with a missing or empty "WeChatCode" extra.
     */
    inner class WeChatReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code = intent.getStringExtra("WeChatCode")
            if (code == null || code.isEmpty()) {
                Timber.w("无效code")
                return
            }

            viewModel.signInWithWeChat(code)
        }
    }

    var smsCountdownSeconds: Long = 60
    var smsCountDownTimer: CountDownTimer? = null

    /**
     * Code -1 only shows the server message. Code -2 shows a support-WeChat dialog, but only when
     * ids are configured. Any other result, including other failure codes, starts the countdown.
     */
    fun handleSmsResponse(activity: SignInActivity, resp: Response<*>) {
        if (!resp.isSuccess && resp.code == -1) {
            ToastUtils.show(resp.message)
        } else if (!resp.isSuccess && resp.code == -2) {
            if (AppData.appConfig!!.keFuWeChats.isNotEmpty()) {
                val keFuBinding = DialogDepositKefuBinding.inflate(LayoutInflater.from(activity))
                keFuBinding.setTip("短信验证码发送失败，请添加客服微信获取短信验证码")
                keFuBinding.recyclerView.layoutManager = LinearLayoutManager(activity)
                keFuBinding.recyclerView.adapter = KeFuWeChatAdapter(AppData.appConfig!!.keFuWeChats, R.layout.item_kefu_wechat, 55, 20, activity)

                CommonDialog(activity).apply {
                    setTitle("温馨提示")
                    setView(keFuBinding.root)
                    cancelable = true
                    setPositiveButton("我知道了", KeFuDialogConfirmListener)
                    show()
                }.also { activity.keFuDialog = it }
            }
        } else {
            // 开始60秒倒计时
            if (activity.smsCountDownTimer == null) {
                activity.smsCountdownSeconds = 60
                activity.smsCountDownTimer = SmsCountDownTimer(activity, activity.smsCountdownSeconds * 1000, 1000).apply {
                    start()
                }
            }
        }
    }

    // 一键登录预取号，成功后可调用 verifyOneKey()
    fun preVerify() {
        // Without a mob config, or with it disabled, nothing is reset or requested.
        val config = AppData.appConfig!!.mobConfig ?: return
        if (!config.enable) {
            return
        }

        // Type 4 is the one-key route; earlier verification data, password and SMS code are
        // cleared so they cannot go along with it.
        viewModel.run {
            sigInRequest.mobVerify = null
            sigInRequest.password = ""
            sigInRequest.smsCode = ""
            sigInRequest.type = 4
        }
        // Disabling the cache makes the pre-verification request fresh each time.
        SecVerify.setUseCache(false)
        SecVerify.preVerify(OneKeyPreVerifyCallback(this))
    }

    fun verifyOneKey() {
        SecVerify.verify(OneKeyVerifyCallback(this))
    }

    var keFuDialog: CommonDialog? = null

    // 实现WeChatCopyListener的copyWeChat()方法
    override fun copyWeChat(wechat: String) {
        // Safe-call dismissal is a no-op when the copy comes from somewhere other than the support
        // dialog.
        keFuDialog?.dismiss()

        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setText(wechat)

        ToastUtils.show("微信号已复制，请打开微信联系客服")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results with request code 11101 are passed to the Tencent SDK with qqListener;
        // every result still reaches super afterwards.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The listener may already have stopped the client after its first usable fix.
        if (locationClient.isStarted) {
            locationClient.stop()
        }

        unregisterReceiver(wechatBroadcastReceiver)
        // Cancelling stops a running countdown from ticking after the activity is gone.
        smsCountDownTimer?.cancel()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back from any sign-up or alternate panel returns to password sign-in and
                // consumes the key; only on the sign-in panel does it fall through to the default
                // behaviour.
                if (viewModel.showSignUpQQUI || viewModel.showSignUpWeChatUI || viewModel.showSignUpUI) {
                    switchToPasswordLogin()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()

        // The receiver is registered on each resume and unregistered in onDestroy.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to it.
        val filter = IntentFilter()
        filter.addAction("WeChatSignIn")

        // 注册广播
        ContextCompat.registerReceiver(this, wechatBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
